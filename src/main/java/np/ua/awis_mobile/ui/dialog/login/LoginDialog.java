/*
 * A login dialog that authenticates with user name and password and, when the server asks for it,
 * a second one-time code. Lifecycle calls are passed to a Mosby view-state delegate, which
 * supplies the LoginPresenter through createPresenter and setPresenter. The presenter runs the
 * network calls and calls back through the LoginView methods. A successful password step that
 * needs a code calls enableCodeField, which locks the credential fields and starts a one-second
 * Handler timer that keeps the resend and clear buttons disabled for a fixed time. loginSuccessful
 * may first start an e-receipt login, which calls loginSuccessful again once it succeeds; only
 * then does the dialog notify the host's LoginListener and dismiss itself.
 */
package np.ua.awis_mobile.ui.dialog.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpViewStateDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpViewStateDelegateImpl;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpViewImpl;
import np.ua.awis_mobile.ui.viewstate.CommonViewState;
import np.ua.awis_mobile.util.ViewUtils;

public class LoginDialog extends DialogFragment implements LoginView,
        DialogInterface.OnDismissListener, BaseMvpViewStateDelegateCallback<LoginView, LoginPresenter> {
    public static final String TAG = LoginDialog.class.getName();
    /**
     * Static flag, set to true once the view is built and to false in onDismiss, so other code can
     * check whether a login dialog is already showing.
     */
    public static boolean isExist;

    private View mView;

    private AutoCompleteTextView etUserName;
    private EditText etPassword;
    private TextView timeToAvailable;
    private EditText etCode;
    private ImageButton showPass;
    private View codeButtonsLayout;
    private Button btnClear, btnSendAgain;
    private View codeLayout;

    private LoginListener mListener;
    private BaseMvpView mBaseMvpView;

    private LoginPresenter mPresenter;

    private Bundle mSavedInstanceState;
    /**
     * Receives every lifecycle call below; it creates the presenter through createPresenter,
     * stores it through setPresenter and attaches this view.
     */
    private FragmentMvpDelegate<LoginView, LoginPresenter> mDelegate = new FragmentMvpViewStateDelegateImpl<>(this);
    /**
     * Selection saved on touch-down of the show-password button and put back after each input type
     * change, so the cursor keeps its place while the password is shown and hidden.
     */
    private int cursorPosition;

    private final int TIME_LIMIT = 180; // 3 minutes
    /**
     * Number of one-second ticks counted since code mode began. It is reset to 1, so the first
     * label reads TIME_LIMIT - 1 = 179 seconds.
     */
    private int mTime = 0;
    private Handler mHandler;
    // Ticks once per second until the resend/clear buttons become available again
    private Runnable mTimerRunnable = () -> {
        mTime++;
        setTimerText();
        // Reached after 179 ticks (mTime goes from 1 to 180), and the label then reads 0 before it
        // is hidden.
        if (mTime == TIME_LIMIT) {
            stopTimer();
            timeToAvailable.setVisibility(View.GONE);
            changeCodeButtonsEnable(true);
        } else {
            // Each tick posts the next one, so removing the pending runnable in stopTimer ends the
            // whole chain.
            startTimer();
        }
    };

    public interface LoginListener {
        void onLoginSuccess();
    }

    ViewState<LoginView> mViewState;
    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        mBaseMvpView = new BaseMvpViewImpl((AppCompatActivity) getActivity());
        mDelegate.onCreate(saveInstanceState);
        // Keeps this fragment, and with it the presenter and its code-mode state, across
        // configuration changes; see shouldInstanceBeRetained.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending tick before the views go away, so the runnable cannot write to a
        // destroyed TextView.
        stopTimer();
        super.onDestroyView();
        mDelegate.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Created here, before any timer can start, and bound to the thread building the view,
        // which is the main thread, so ticks run where views may be touched.
        mHandler = new Handler();
        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before getPresenter() is used below, because the delegate is what supplies and
        // attaches the presenter.
        mDelegate.onViewCreated(view, savedInstanceState);
        mView = view;
        mSavedInstanceState = savedInstanceState;
        initView();
        // Fills the user name field with the last saved login, or an empty string if there is
        // none.
        getPresenter().restoreLogin();
        isExist = true;
        // The user can cancel the dialog only when a login name has been saved before, so a first
        // login cannot be skipped.
        setCancelable(getPresenter().isCancelable());
    }

    public void initView(){
        etUserName = mView.findViewById(R.id.login_dialog_et_login);
        etPassword = mView.findViewById(R.id.login_dialog_et_password);
        etCode = mView.findViewById(R.id.login_dialog_et_code);
        etUserName.setOnClickListener(v -> etUserName.showDropDown());
        showPass = mView.findViewById(R.id.login_dialog_cb_show_password);
        codeLayout = mView.findViewById(R.id.code_layout);
        btnClear = mView.findViewById(R.id.login_dialog_b_clear);
        btnSendAgain = mView.findViewById(R.id.login_dialog_b_send_again);
        codeButtonsLayout = mView.findViewById(R.id.code_buttons_layout);
        timeToAvailable = mView.findViewById(R.id.tv_time_to_available);
        TextView tvNeedHelp = mView.findViewById(R.id.tv_need_help);
        // Returning false lets the key event go on to the field. Enter therefore both starts
        // authentication here and may still reach the editor action listener.
        etPassword.setOnKeyListener((v, keyCode, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    authWithLoginAndPassword(false);
                }
            }
            return false;
        });
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                authWithLoginAndPassword(false);
                handled = true;
            }
            return handled;
        });
        etCode.setOnKeyListener(((v, keyCode, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN){
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    authWithCode();
                }
            }
            return false;
        }));
        etCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                authWithCode();
                return true;
            }
            return false;
        });
        // One button serves both steps: it sends the code while the presenter is in code mode and
        // the credentials otherwise.
        mView.findViewById(R.id.login_dialog_b_sign_in).setOnClickListener(v -> {
            if (getPresenter().isCodeMode()){
                authWithCode();
            } else {
                authWithLoginAndPassword(false);
            }
        });
        // Clear leaves code mode and returns focus to the credential fields.
        btnClear.setOnClickListener(v -> changeCodeMode(false));
        // Resend passes true so the credential check runs even though the presenter is still in
        // code mode.
        btnSendAgain.setOnClickListener(v -> authWithLoginAndPassword(true));
        // Press-and-hold reveal: the password is visible as plain text while the button is held
        // down and masked again on release. Returning true consumes the touch.
        showPass.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                cursorPosition = etPassword.getSelectionStart();
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                etPassword.setSelection(cursorPosition);
                showPass.setImageResource(R.drawable.hidepassword_small);
            }
            if (event.getAction() == MotionEvent.ACTION_UP){
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                showPass.setImageResource(R.drawable.showpassword_small);
                etPassword.setSelection(cursorPosition);
            }
            return true;
        });
        tvNeedHelp.setOnClickListener(v -> {
        });
    }

    /**
     * Switches the dialog between the credential step and the code step. The buttons always start
     * disabled; in code mode only the timer turns them on, and only after TIME_LIMIT is reached.
     */
    private void changeCodeMode(boolean isCodeMode){
        mTime = 1;
        codeButtonsLayout.setVisibility(isCodeMode ? View.VISIBLE : View.GONE);
        codeLayout.setVisibility(isCodeMode ? View.VISIBLE : View.GONE);
        etUserName.setEnabled(!isCodeMode);
        etPassword.setEnabled(!isCodeMode);
        changeCodeButtonsEnable(false);
        if (isCodeMode) {
            setTimerText();
            etCode.requestFocus();
            ViewUtils.showKeyBoard(getActivity());
        } else {
            // Only the leave direction clears the presenter flag here. Entering code mode is set
            // by the presenter itself before it calls enableCodeField.
            getPresenter().disableCodeMode();
            etUserName.requestFocus();
            ViewUtils.hideKeyboard(etUserName, getActivity());
        }
        timeToAvailable.setVisibility(isCodeMode ? View.VISIBLE : View.GONE);
    }

    private void changeCodeButtonsEnable(boolean isEnable) {
        btnClear.setEnabled(isEnable);
        btnSendAgain.setEnabled(isEnable);
        btnClear.setAlpha(isEnable ? 1f : 0.4f);
        btnSendAgain.setAlpha(isEnable ? 1f : 0.4f);
    }

    private void authWithLoginAndPassword(final boolean isFromAgain) {
        // Plain submissions are ignored while a code is expected; only the resend button can
        // repeat the password step then.
        if (!getPresenter().isCodeMode() || isFromAgain) {
            String loginStr = etUserName.getText().toString();
            String passStr = etPassword.getText().toString();
            // If either field is empty, nothing happens and no error is shown.
            if (!TextUtils.isEmpty(loginStr) && !TextUtils.isEmpty(passStr)) {
                mPresenter.authWithLoginAndPassword(etUserName.getText().toString(),
                        etPassword.getText().toString(), getResources(),
                        ((Application) getActivity().getApplication()).getSessionManager());
            }
        }
    }

    private void authWithCode() {
        // Submitting a code outside code mode, or submitting an empty code, does nothing.
        if (getPresenter().isCodeMode()) {
            String codeStr = etCode.getText().toString();
            if (!TextUtils.isEmpty(codeStr)) {
                mPresenter.authWithCode(codeStr, getResources());
            }
        }
    }

    private void setTimerText() {
        int secondToWait = TIME_LIMIT - mTime;
        // The format string receives the remaining seconds, e.g. mTime = 30 gives 150.
        timeToAvailable.setText(String.format(getString(R.string.title_available_in), secondToWait));
    }

    private void startTimer() {
        mHandler.postDelayed(mTimerRunnable, 1000);
    }

    private void restartTimer() {
        stopTimer();
        // Resets the count so each resend waits the full period again.
        mTime = 1;
        startTimer();
    }

    private void stopTimer() {
        // The null check lets stopTimer run safely before onCreateView has created the handler.
        if (mHandler != null && mTimerRunnable != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
    }

    @Override
    public void enableCodeField() {
        changeCodeMode(true);
        restartTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mDelegate.onStart();
        // The dialog object exists by onStart. Touches outside it must not close it, whatever
        // setCancelable allowed.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDelegate.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared on every dismissal, including a cancel and the dismiss after a successful login.
        isExist = false;
    }

    @Override
    public void showLoginDialog() {
        mBaseMvpView.showLoginDialog();
    }

    @Override
    public void showProgressDialog(boolean isCancelable) {
        mBaseMvpView.showProgressDialog(isCancelable);
    }

    @Override
    public void dismissProgressDialog() {
        mBaseMvpView.dismissProgressDialog();
    }

    @Override
    public void showError(String error) {
        mBaseMvpView.showError(error);
    }

    @Override
    public void showError(int errorId) {
        mBaseMvpView.showError(errorId);
    }

    @Override
    public void showSuccessMessage(int messageId) {
        mBaseMvpView.showSuccessMessage(messageId);
    }

    @Override
    public void showSuccessMessage(String message) {
        mBaseMvpView.showSuccessMessage(message);
    }

    @Override
    public void sendErrorToLogException(final int errorType, final String errorMessage) {
        mBaseMvpView.sendErrorToLogException(errorType, errorMessage);
    }

    @Override
    public void loginSuccessful() {
        final Application app = ((Application) getActivity().getApplication());
        app.restoreUser();
        // The login finishes at once when e-receipt is off. When it is on, the login finishes only
        // after the presenter's e-receipt password flag has been set; otherwise the e-receipt flow
        // runs first.
        if (!app.isEReceiptEnable() || getPresenter().isEreceiptPasswordTrue()) {
            if (app.isEReceiptEnable()) {
                Toast.makeText(getContext(), "Зміна відкрита", Toast.LENGTH_SHORT).show();
            }
            ((Application) getActivity().getApplication()).setSessionExpired(false);
            // Host is told before the dialog closes; mListener was set in onAttach.
            mListener.onLoginSuccess();
            dismissProgressDialog();
            dismiss();
        } else {
            dismissProgressDialog();
            // The e-receipt flow ends in the presenter's successAuth, which sets the flag and
            // calls loginSuccessful again, so that second call takes the branch above.
            getPresenter().startEReceiptLogin(getActivity());
        }
    }

    @Override
    public void logUserEnter() {
    }

    @Override
    public void setLogin(String login) {
        etUserName.setText(login);
    }

    @Override
    public ViewState<LoginView> getViewState() {
        return mViewState;
    }

    @Override
    public void setViewState(ViewState<LoginView> viewState) {
        this.mViewState = viewState;

    }

    @Override
    public ViewState<LoginView> createViewState() {
        return new CommonViewState<>();
    }

    @Override
    public void onNewViewStateInstance() {
        ((CommonViewState) mViewState).setShowForm();
    }

    @Override
    public void onViewStateInstanceRestored(boolean b) {
    }

    @Override
    public LoginPresenter createPresenter() {
        LoginPresenter presenter = new LoginPresenter();
        // Builds a component on top of the application component to fill the presenter's injected
        // fields: SharedPreferences, the repository and the e-receipt helper.
        DaggerEventsComponent.builder()
                .appComponent(((Application) getActivity().getApplication()).getAppComponent())
                .build()
                .inject(presenter);
        return presenter;
    }

    @Override
    public LoginPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(LoginPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public boolean isRestoringViewState() {
        return false;
    }

    @Override
    public void setRestoringViewState(boolean b) {
    }

    @Override
    public boolean isRetainInstance() {
        return getRetainInstance();
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        // True only during a configuration change of a retained fragment, so the delegate keeps
        // the presenter then and drops it on a real finish.
        boolean recreating = getActivity() != null && getActivity().isChangingConfigurations();
        return getRetainInstance() && recreating;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoginListener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginListener");
        }
    }

    @Override
    public String getPackageVersion(){
        // Returns the installed versionName, which the presenter compares with the version stored
        // when the intro tip was shown. A missing package is logged and turned into a
        // RuntimeException.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageVersion: ", e);
            throw new RuntimeException("Error to get version");
        }
    }

    @Override
    public void showIntro() {

    }

    @Override
    public LoginView getMvpView() {
        return this;
    }
}
