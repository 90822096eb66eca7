/*
 * The text page with the about title and text; only the two resource ids differ.
 */
package watch.stream.molive.activities;

import watch.stream.molive.R;

public class OurCompanyActivity extends PrivacyPolicyActivity {
    @Override
    protected int getTitleRes() {
        return R.string.menu_about;
    }

    @Override
    protected int getTextRes() {
        return R.string.text_about;
    }
}
