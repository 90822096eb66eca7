/*
 * The text page with the user-agreement title and text, supplied through the two overridden hooks.
 */
package watch.stream.molive.activities;

import watch.stream.molive.R;

public class UserAgreementActivity extends PrivacyPolicyActivity {
    @Override
    protected int getTitleRes() {
        return R.string.menu_user_agreement;
    }

    @Override
    protected int getTextRes() {
        return R.string.text_user_agreement;
    }
}
