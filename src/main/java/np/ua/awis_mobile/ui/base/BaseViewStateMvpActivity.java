/*
 * Base activity for Mosby view-state MVP screens. It passes its BaseMvpView calls, such as the
 * login dialog, progress dialog, error and success messages and error logging, to a
 * BaseMvpViewImpl created for this activity. onCreate builds that delegate, runs the subclass's
 * dependency setup from the application's AppComponent and only then calls super.onCreate. The
 * delegate exists from onCreate until onDestroy.
 */
package np.ua.awis_mobile.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateActivity;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpViewImpl;
import np.ua.awis_mobile.ui.dialog.login.LoginDialog;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

public abstract class BaseViewStateMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends MvpViewStateActivity<V, P> implements BaseMvpView, LoginDialog.LoginListener {

    private BaseMvpView mBaseMvpView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        mBaseMvpView = new BaseMvpViewImpl(this);

        // setupActivityComponent runs before super.onCreate, so whatever the subclass takes from
        // the component is in place before the Mosby superclass's creation steps run.
        AppComponent appComponent = ((Application) getApplication()).getAppComponent();
        setupActivityComponent(appComponent);
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses use the component to supply their dependencies; it is called once per onCreate.
     */
    protected abstract void setupActivityComponent(AppComponent appComponent);

    @Override public void showLoginDialog() {
        mBaseMvpView.showLoginDialog();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Override public void onLoginSuccess() {

    }

    @Override public void showProgressDialog(boolean show) {
        mBaseMvpView.showProgressDialog(show);
    }

    @Override public void dismissProgressDialog() {
        mBaseMvpView.dismissProgressDialog();
    }

    @Override public void showError(String msg) {
        mBaseMvpView.showError(msg);
    }

    @Override public void showError(int resId) {
        mBaseMvpView.showError(resId);
    }

    @Override public void showSuccessMessage(String msg) {
        mBaseMvpView.showSuccessMessage(msg);
    }

    @Override public void showSuccessMessage(int resId) {
        mBaseMvpView.showSuccessMessage(resId);
    }

    @Override
    public void sendErrorToLogException(int userId, String specifyError) {
        mBaseMvpView.sendErrorToLogException(userId, specifyError);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // After this point the delegating methods would throw NullPointerException, so they must
        // not be called once the activity is destroyed.
        mBaseMvpView = null;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    protected void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(R.string.title_ok, null);
        builder.show();
    }
}
