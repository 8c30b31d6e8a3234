/*
 * Fragment counterpart of the base activity. It passes its BaseMvpView calls to a BaseMvpViewImpl
 * built on the host activity and asks the subclass to set up its dependencies from the
 * application's AppComponent.
 */
package np.ua.awis_mobile.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hannesdorfmann.mosby.mvp.viewstate.MvpViewStateFragment;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpViewImpl;
import np.ua.awis_mobile.ui.dialog.login.LoginDialog;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

public abstract class BaseViewStateMvpFragment<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends MvpViewStateFragment<V, P> implements BaseMvpView, LoginDialog.LoginListener{

    private BaseMvpView mBaseMvpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike in the activity base, super.onCreate runs first and the component setup comes
        // after it.
        super.onCreate(savedInstanceState);
        // The host activity must be an AppCompatActivity, otherwise this cast throws
        // ClassCastException.
        mBaseMvpView = new BaseMvpViewImpl((AppCompatActivity) getActivity());

        AppComponent appComponent = ((Application) getActivity().getApplication()).getAppComponent();
        setupFragmentComponent(appComponent);
    }

    /**
     * Called once from onCreate with the application's component.
     */
    protected abstract void setupFragmentComponent(AppComponent appComponent);

    protected abstract void injectPresenter(P presenter);

    /**
     * The delegate is created in onCreate, so this and the other delegating methods need onCreate
     * to have run first.
     */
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


}
