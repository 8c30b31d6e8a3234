/*
 * Modal password prompt with a text field, a press-and-hold button that reveals the typed text,
 * and an enter button. Pressing Enter or the keyboard's Done action with non-empty text, or
 * tapping the enter button, passes the current text to every registered OnSubmitListener in the
 * order they were added. The dialog does not dismiss itself; the listeners decide what happens
 * next.
 */
package np.ua.awis_mobile.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;

public class PasswordInputDialog extends Dialog {

    public static final String TAG = PasswordInputDialog.class.getName();

    private EditText etPassword;
    private ImageButton showPass;
    private int cursorPosition;
    private Button bEnter;
    /**
     * Listeners called by handleEnter; the same listener added twice is called twice.
     */
    private List<OnSubmitListener> submitListeners;

    public PasswordInputDialog(Context context) {
        super(context, R.style.AppCompat_AlertDialog);
        submitListeners = new ArrayList<OnSubmitListener>();

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content view is set here, so the views already exist when onCreate looks them up.
        setContentView(R.layout.dialog_password_input);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etPassword = (EditText) findViewById(R.id.password_input_dialog_et_password);

        showPass = (ImageButton) findViewById(R.id.password_input_dialog_cb_show_password);

        bEnter = (Button) findViewById(R.id.password_input_dialog_b_enter);

        etPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting only to ACTION_DOWN submits once per key press instead of again on
                // key-up. Returning true consumes the key so the field does not also handle it.
                if ((event != null)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)
                        && enterEnabled()) {

                    handleEnter();

                    return true;
                }

                return false;
            }

        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Covers soft keyboards that send an editor action instead of a key event.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        && enterEnabled()) {

                    handleEnter();

                    return true;
                }

                return false;
            }

        });

        bEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the key paths, the button skips the enterEnabled check, so an empty
                // string can reach the listeners.
                handleEnter();
            }
        });

        showPass.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Changing the input type resets the selection, so the caret position is saved
                    // first and restored afterwards.
                    cursorPosition = etPassword.getSelectionStart();
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPassword.setSelection(cursorPosition);
                    showPass.setImageResource(R.drawable.hidepassword_small);

                }
                // Releasing the button restores the masked input type and the show icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPass.setImageResource(R.drawable.showpassword_small);
                    etPassword.setSelection(cursorPosition);
                }

                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture,
                // including ACTION_UP, coming to this listener.
                return true;
            }
        });

    }

    private boolean enterEnabled() {
        return !TextUtils.isEmpty(etPassword.getText());
    }


    /**
     * Public so callers can trigger a submit directly; it does no emptiness check of its own.
     */
    public void handleEnter() {
        for (OnSubmitListener listener : submitListeners) {
            listener.onSubmit(etPassword.getText().toString());
        }
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        submitListeners.add(listener);
    }

    public void removeOnSubmitListener(OnSubmitListener listener) {
        // Removes only the first matching registration.
        submitListeners.remove(listener);
    }

    public interface OnSubmitListener {
        void onSubmit(String password);
    }

}
