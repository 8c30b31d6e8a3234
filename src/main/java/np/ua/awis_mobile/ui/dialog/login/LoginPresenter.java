/*
 * Presenter for the login dialog that runs the credential and code requests with RxJava on an IO
 * thread and delivers results on the Android main thread. The password step stores the session
 * token and the serialized user. It then either completes the login or sets code mode and asks the
 * view for a code. The code step relies on the login name kept from the password step. Errors map
 * to an update-needed message, a wrong-credentials or wrong-code message for specific HTTP
 * statuses, or a generic one. An optional e-receipt login, driven by the dialog, reports back by
 * setting a flag and calling loginSuccessful again.
 */
package np.ua.awis_mobile.ui.dialog.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import javax.inject.Inject;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.SessionManager;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.network.model.new_vision.UserData;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter extends BaseMvpPresenter<LoginView> {
    private static final String TAG = "LoginPresenter";

    @Inject
    SharedPreferences mSharedPreferences;

    @Inject
    CommonRepository mClientProvider;

    @Inject
    EReceiptHelper mEReceiptHelper;

    /**
     * Login from the last successful password step. authWithCode saves it, so the code step must
     * follow a password step on the same presenter.
     */
    private String mUserMame;

    private LoginView mView;

    /**
     * True between a password step that needs verification and disableCodeMode. The dialog reads
     * it to choose which request a submit sends.
     */
    private boolean mCodeMode = false;

    /**
     * Stays false until the e-receipt flow succeeds. While false and e-receipt is enabled,
     * loginSuccessful sends the user through startEReceiptLogin.
     */
    private boolean isEreceiptPasswordTrue = false;

    @Override
    public void attachView(LoginView view) {
        super.attachView(view);
        // Kept in a separate field so callbacks can check it for null after detachView clears it.
        mView = view;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mView = null;
    }

    void authWithLoginAndPassword(final String login, final String password,
                                  final Resources resources, final SessionManager manager) {
        // Any previous session is cleared before new credentials are sent.
        manager.clearSession();
        authRelease(login, password, resources, manager);
    }

    /**
     * Credential login via getUser that has no code step: on success it always completes the
     * login. A 401 maps to the wrong-credentials message.
     */
    private void authDebug(final String login, final String password,
                                  final Resources resources, final SessionManager manager) {
        mClientProvider.getUser(login.trim(), password.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    if (isViewAttached()) {
                        mView.showProgressDialog(false);
                    }
                })
                .doOnTerminate(() -> mView.dismissProgressDialog())
                .subscribe(user -> {
                    if (isViewAttached()) {
                        manager.setAwisSession(user.getToken());
                        mUserMame = login;
                        saveUser(user);
                        saveLogin(mUserMame);
                        if (!checkIsAlreadySawTip(mView.getPackageVersion())) {
                            mView.showIntro();
                        }
                        mView.logUserEnter();
                        mView.loginSuccessful();
                    }
                }, e -> {
                    e.printStackTrace();
                    if (CommonRepository.isOutdatedAppVersionError(e)) {
                        mView.showError(resources.getString(R.string.update_needed));
                    } else {
                        String errorMessage = resources.getString(R.string.title_wrong_something);
                        if (e instanceof HttpException &&
                                ((HttpException) e).response().code() == 401) {
                            errorMessage = resources.getString(R.string.title_wrong_pass_or_user);
                        }
                        mView.showError(errorMessage);
                    }
                });
    }

    /**
     * Trims both values, then logs in by phone and password. The response decides whether a code
     * is needed.
     */
    private void authRelease(final String login, final String password,
                             final Resources resources, final SessionManager manager){
        manager.clearSession();
        mClientProvider.authWithPhoneAndPassword(login.trim(), password.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    if (isViewAttached()) {
                        mView.showProgressDialog(false);
                    }
                })
                .doOnTerminate(() -> {
                    // The view may have been detached while the request was running, for example
                    // during rotation, so every callback checks before touching it.
                    if (mView != null && isViewAttached()) {
                        mView.dismissProgressDialog();
                    }
                })
                .subscribe(user -> {
                    if (isViewAttached()) {
                        // The token is stored before the code step, so the code request can run
                        // with this session.
                        manager.setAwisSession(user.getToken());
                        mUserMame = login;
                        saveUser(user);
                        if (user.isWithoutCodeVerification()) {
                            saveLogin(mUserMame);
                            if (!checkIsAlreadySawTip(mView.getPackageVersion())) {
                                mView.showIntro();
                            }
                            mView.logUserEnter();
                            mView.loginSuccessful();
                        } else {
                            // Set before enableCodeField so the dialog already sees code mode when
                            // it lays out the code field.
                            mCodeMode = true;
                            mView.enableCodeField();
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    // Errors that arrive after detach are dropped without a message.
                    if (mView == null || !isViewAttached()) {
                        return;
                    }
                    if (CommonRepository.isOutdatedAppVersionError(e)) {
                        mView.showError(resources.getString(R.string.update_needed));
                    } else {
                        String errorMessage = resources.getString(R.string.title_wrong_something);
                        // A 401 means wrong login or password. Other HTTP codes and network errors
                        // get the generic text.
                        if (e instanceof HttpException &&
                                ((HttpException) e).response().code() == 401) {
                            errorMessage = resources.getString(R.string.title_wrong_pass_or_user);
                        }
                        mView.showError(errorMessage);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Sends the trimmed code. On success it completes the login, saving the login name remembered
     * from the password step.
     */
    void authWithCode(String code, final Resources resources) {
        mClientProvider.authWithCode(code.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    if (isViewAttached()) {
                        mView.showProgressDialog(false);
                    }
                })
                .doOnTerminate(() -> {
                    if (mView != null && isViewAttached()) {
                        mView.dismissProgressDialog();
                    }
                })
                .subscribe(user -> {
                    if (isViewAttached()) {
                        saveLogin(mUserMame);
                        if (!checkIsAlreadySawTip(mView.getPackageVersion())) {
                            mView.showIntro();
                        }
                        mView.logUserEnter();
                        mView.loginSuccessful();
                    }
                }, e -> {
                    e.printStackTrace();
                    if (mView == null || !isViewAttached()) {
                        return;
                    }
                    if (CommonRepository.isOutdatedAppVersionError(e)) {
                        mView.showError(resources.getString(R.string.update_needed));
                    } else {
                        String errorMessage = resources.getString(R.string.title_wrong_something);
                        // Here the wrong-code text is tied to HTTP 400 rather than 401.
                        if (e instanceof HttpException &&
                                ((HttpException) e).response().code() == 400) {
                            errorMessage = resources.getString(R.string.title_wrong_code);
                        }
                        mView.showError(errorMessage);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Tags crash reports with the user name, then stores the whole user as JSON under USER.
     */
    private void saveUser(final UserData user) {
        FirebaseCrashlytics.getInstance().setUserId(user.getUserName());
        String userInString = new Gson().toJson(user);
        mSharedPreferences.edit()
                .remove("USER")
                .putString("USER", userInString).commit();
    }

    private void saveLogin(String login) {
        mSharedPreferences.edit()
                .remove("user_login_name")
                .putString("user_login_name", login)
                .apply();
    }

    private void saveRefEreceipt(Ref ref) {
        mSharedPreferences.edit()
                .putString("ref_id_e_receipt", ref.getId())
                .apply();
    }

    /**
     * True only when an intro-tip version is stored and equals the current one. On a first run, or
     * after an update, it returns false and the intro is requested.
     */
    private boolean checkIsAlreadySawTip(String version) {
        return mSharedPreferences.contains("version_showed_intro_tip") &&
                mSharedPreferences.getString("version_showed_intro_tip", "")
                        .equals(version);
    }

    void restoreLogin() {
        mView.setLogin(mSharedPreferences.getString("user_login_name", ""));
    }

    boolean isCancelable() {
        // A stored non-empty login name means someone has logged in on this device before, and
        // only then may the dialog be dismissed.
        return !TextUtils.isEmpty(mSharedPreferences.getString("user_login_name", ""));
    }

    void disableCodeMode() {
        mCodeMode = false;
    }

    boolean isCodeMode() {
        return mCodeMode;
    }

    public boolean isEreceiptPasswordTrue() {
        return isEreceiptPasswordTrue;
    }

    public void setEreceiptPasswordTrue(boolean ereceiptPasswordTrue) {
        isEreceiptPasswordTrue = ereceiptPasswordTrue;
    }

    /**
     * The listener's methods run whenever the helper reports back, so each one checks that a view
     * is still attached.
     */
    void startEReceiptLogin(Activity activity) {
        mEReceiptHelper.startQueue(activity, new EReceiptHelper.EReceiptListener() {
            @Override
            public void error(String error) {
                if (mView != null && isViewAttached()) {
                    mView.showError(error);
                }
            }

            @Override
            public void successAuth(Ref ref) {
                // The ref id is saved and the flag set before loginSuccessful is called again, so
                // the second call finishes the login instead of restarting this flow.
                saveRefEreceipt(ref);
                setEreceiptPasswordTrue(true);
                if (mView != null && isViewAttached()) {
                    mView.loginSuccessful();
                }
            }
        });
    }
}
