/*
 * Carries out the view contract by delegating to the activity passed in. Login opens the OAuth
 * login activity, errors show as short AwisToast toasts and successes through showOK. At most one
 * progress dialog is tracked in a field, so show and dismiss calls must alternate.
 */
package np.ua.awis_mobile.ui.base.mvp;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginActivity;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.ui.dialog.login.LoginDialog;
import np.ua.awis_mobile.util.AwisToast;

public class BaseMvpViewImpl implements BaseMvpView {

    /**
     * Public so code holding this helper can reach the host activity it was built with.
     */
    public final AppCompatActivity mActivity;

    private LightProgressDialog mProgressDialog;
    private LoginDialog mLoginDialog;

    public BaseMvpViewImpl(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void showLoginDialog() {
        OAuthLoginActivity.startActivity(mActivity);
    }

    @Override
    public void showProgressDialog(boolean isCancelable) {
        // A second call while a dialog is showing does nothing, so a new cancelable flag takes
        // effect only after dismissProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new LightProgressDialog(mActivity);
            mProgressDialog.setCancelable(isCancelable);
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a fresh dialog, and makes
            // a repeated dismiss a no-op.
            mProgressDialog = null;
        }
    }

    @Override
    public void showError(String error) {
        AwisToast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int error) {
        AwisToast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSuccessMessage(int message) {
        AwisToast.makeText(mActivity, message, Toast.LENGTH_SHORT).showOK();
    }

    @Override
    public void showSuccessMessage(String message) {
        AwisToast.makeText(mActivity, message, Toast.LENGTH_SHORT).showOK();
    }

    @Override
    public void sendErrorToLogException(int messageId, String argument) {
    }

}
