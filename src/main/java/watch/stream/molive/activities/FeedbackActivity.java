/*
 * One screen with a text box and a send button. A click reads the signed-in user and the trimmed
 * text, writes the text as a new child under that user's feedback node, and reports the outcome in
 * a toast.
 */
package watch.stream.molive.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.utils.FirebaseUtil;
import watch.stream.molive.utils.ToastUtils;

/**
 * Sends the user's feedback: the text is kept under feedback/<uid> in the database. Blank text
 * is refused.
 */
public class FeedbackActivity extends AbstractActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar(R.string.menu_feedback);
        final EditText text = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Trimming first means text made only of spaces counts as empty and is refused.
                String feedback = text.getText().toString().trim();
                if (TextUtils.isEmpty(feedback) || user == null) {
                    text.setError(getString(R.string.err_feedback_empty));
                    return;
                }
                // push() adds a new uniquely keyed child each time, so earlier feedback from the
                // same user is kept rather than overwritten.
                FirebaseUtil.getBaseRef().child("feedback").child(user.getUid()).push().setValue(feedback,
                        new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                ToastUtils.showShortToast(FeedbackActivity.this,
                                        error == null ? R.string.succ_feedback : R.string.err_save_failed);
                                // Only success closes the screen; on failure the text stays in the
                                // box so the user can send it again.
                                if (error == null) {
                                    finish();
                                }
                            }
                        });
            }
        });
    }
}
