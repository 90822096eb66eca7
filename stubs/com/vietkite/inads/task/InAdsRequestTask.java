/*
 * Stand-in for InAds' request task (not served): an android.os.AsyncTask with a four-thread
 * executor.
 */
package com.vietkite.inads.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class InAdsRequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor QUAD_THREAD_EXECUTOR = Executors.newFixedThreadPool(4);
}
