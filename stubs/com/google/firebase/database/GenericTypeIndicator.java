/*
 * Stand-in for the Firebase Realtime Database type indicator (not served): subclassed with the
 * type that DataSnapshot.getValue should give.
 */
package com.google.firebase.database;

/**
 * Not abstract here, unlike Firebase's class.
 */
public class GenericTypeIndicator<T> {
}
