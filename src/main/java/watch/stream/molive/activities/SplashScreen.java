/*
 * Checks the current Firebase user once on creation and forwards a signed-in user to MainActivity.
 */
package watch.stream.molive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import watch.stream.molive.R;

/**
 * The launcher: a signed-in user goes on to the home screen; a signed-out user stays on the
 * splash, since the app holds no sign-in screen.
 */
public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash from the back stack, so back from the home screen does
            // not return here.
            finish();
        }
    }
}
