/*
 * A subclass supplies onOK. The constructor builds the dialog once, around a single EditText
 * preloaded with data, and show and dismiss act on that dialog.
 */
package watch.stream.molive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Edits one profile field: a dialog titled with the field's name, with an input filled with its
 * value. OK hands the input to onOK.
 */
public abstract class EditProfilePopup {
    private final AlertDialog dialog;

    public EditProfilePopup(Context context, int type, String data) {
        final EditText input = new EditText(context);
        input.setText(data);
        // Only type 222 limits the keyboard to digits, for the 1 or 2 gender code; every other
        // type takes free text.
        if (type == 222) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(getTitle(type))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Passes on the text exactly as typed, with no check, so an empty field or
                        // "3" reaches onOK unchanged.
                        onOK(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public abstract void onOK(String data);

    /**
     * The name of field 111 (nickname), 222 (gender: 1 male, 2 female) or 333 (place).
     */
    public static String getTitle(int type) {
        switch (type) {
            case 111:
                return "Nickname";
            case 222:
                return "Gender (1 male, 2 female)";
            // Any type other than 111 and 222 falls here, so an unknown code is titled Place.
            default:
                return "Place";
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
