/*
 * Builds the confirm dialog once, in the constructor; show displays that same dialog.
 */
package watch.stream.molive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to confirm the message; OK calls the listener, Cancel only closes.
 */
public class DialogUtils {

    public interface OnClickDialogListener {
        void onClickDialog();
    }

    private final AlertDialog dialog;

    public DialogUtils(Context context, String message, final OnClickDialogListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Either button closes the dialog by AlertDialog's default, so Cancel's
                        // null listener still closes it, and OK runs this listener as well.
                        listener.onClickDialog();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
