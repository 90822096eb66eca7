/*
 * Builds the bar as a dialog pinned to the bottom at full width and wires up its three controls;
 * instances come only from getInstant. Every edit reports the text's full length. The bullet
 * icon's selected flag is the toggle. Sending blank text puts an error on the field; any other
 * text closes the dialog and is handed on with the toggle state.
 */
package watch.stream.molive.widget;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import watch.stream.molive.R;

/**
 * The chat input bar of a room: a text field, a bullet toggle and a send button at the bottom of
 * the screen. It reports the length of the text as it is typed and the text when it is sent.
 */
public class ChatInputView extends Dialog {

    public interface OnChatInputListener {
        void onCountChanged(int count);

        /**
         * isBullet: the text goes out as a paid bullet.
         */
        void onMessageSent(String message, boolean isBullet);
    }

    /**
     * Private, so every instance comes from getInstant, which shows it at once.
     */
    private ChatInputView(AppCompatActivity activity, final OnChatInputListener listener) {
        super(activity);
        setContentView(R.layout.view_chat_input);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window takes the full screen width and the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText text = (EditText) findViewById(R.id.et_chat_input);
        final ImageView bullet = (ImageView) findViewById(R.id.iv_input_bullet);
        bullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of the toggle, and onMessageSent reads it
                // at send time.
                bullet.setSelected(!bullet.isSelected());
            }
        });
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports the length after the change, not the number of characters just typed.
                listener.onCountChanged(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btn_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString();
                // The text is trimmed only for this check: "  " is rejected, while " hi " is sent
                // with its spaces.
                if (TextUtils.isEmpty(message.trim())) {
                    text.setError(getContext().getString(R.string.chat_send_error));
                    return;
                }
                // The dialog is dismissed before the listener runs, so the listener always finds
                // it closed.
                dismiss();
                listener.onMessageSent(message, bullet.isSelected());
            }
        });
    }

    public static ChatInputView getInstant(OnChatInputListener listener, AppCompatActivity activity) {
        ChatInputView view = new ChatInputView(activity, listener);
        view.show();
        return view;
    }
}
