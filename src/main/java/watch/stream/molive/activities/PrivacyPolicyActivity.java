/*
 * Shows one string resource in a TextView below a toolbar; subclasses swap the title and text by
 * overriding the two hooks, which onCreate reads.
 */
package watch.stream.molive.activities;

import android.os.Bundle;
import android.widget.TextView;

import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;

/**
 * A page of text with a toolbar and back: the privacy policy. The user agreement and the about
 * page are the same page with their own title and text.
 */
public class PrivacyPolicyActivity extends AbstractActionBarActivity {

    protected int getTitleRes() {
        return R.string.menu_privacy_policy;
    }

    protected int getTextRes() {
        return R.string.text_privacy_policy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // Runs after setContentView because initToolbar looks the toolbar up in this layout.
        initToolbar(getTitleRes());
        ((TextView) findViewById(R.id.tv_text)).setText(getTextRes());
    }
}
