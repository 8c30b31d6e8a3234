/*
 * Asks the user for a password in a dialog, then runs a chain of asynchronous repository calls:
 * authenticate, fetch the fiscal register reference, read the shift state, and open the shift if
 * it is closed. Each call runs on the io scheduler and delivers on the main thread, and each
 * success handler starts the next call, so the steps always run in that order. The chain ends with
 * successAuth carrying the register reference, or with error and a message. If the state or
 * open-shift result has error code 14, a toast is shown and the password dialog reopens with the
 * progress dialog still up, so the chain restarts from authentication. startQueue must come first,
 * because it sets the activity and listener that every later step uses.
 */
package np.ua.awis_mobile.mvp.route.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.dialog.LightProgressDialog;
import np.ua.awis_mobile.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EReceiptHelper {

    private Activity mActivity;
    private EReceiptListener mEReceiptListener;
    private CommonRepository mCommonRepository;
    /**
     * Holds the most recent password dialog; each retry replaces it.
     */
    private AlertDialog mDialogList;
    /**
     * Non-null only while a progress dialog is shown, which lets show and dismiss pair up across
     * retries.
     */
    private LightProgressDialog mProgressDialog;

    private final String TAG = "EReceiptHelper";

    /**
     * Only the repository is fixed at construction; the activity and listener arrive later through
     * startQueue.
     */
    public EReceiptHelper(CommonRepository commonRepository) {
        this.mCommonRepository = commonRepository;
    }

    /**
     * Calling this again replaces the activity and listener, and any callbacks still pending will
     * then report to the new ones.
     */
    public void startQueue(Activity activity, EReceiptListener eReceiptListener) {
        this.mActivity = activity;
        this.mEReceiptListener = eReceiptListener;

        showDialog();
    }

    private void showDialog() {
        EditText input = new EditText(mActivity);
        // These LinearLayout parameters only take effect because the EditText is placed inside a
        // LinearLayout below; the margins are in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(20);
        lp.setMarginEnd(20);
        input.setLayoutParams(lp);
        LinearLayout dialogLayout = new LinearLayout(mActivity);
        dialogLayout.addView(input);
        mDialogList = new AlertDialog.Builder(mActivity, R.style.MyDialog)
                .setTitle(mActivity.getResources().getString(R.string.title_enter_password_ereceipt))
                .setView(dialogLayout)
                .setNegativeButton(R.string.title_cancel, (dialog, which) -> {
                    // On a retry the progress dialog is still showing, so cancelling must close it
                    // as well as the dialog.
                    dismissProgressDialog();
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.title_ok, (dialog, which) -> {
                    // The dialog buttons close the dialog themselves, so an empty password ends
                    // the flow without telling the listener.
                    if (!TextUtils.isEmpty(input.getText().toString())){
                        // Results are delivered on the main thread, so none can arrive before this
                        // handler returns; the progress dialog is therefore always shown before
                        // any step can dismiss it.
                        auth(input.getText().toString());
                        ViewUtils.hideKeyboard(input, mActivity);
                        // On a retry a progress dialog already exists, and this call keeps it
                        // instead of stacking a second one.
                        showProgressDialog(mActivity);
                    } else {
                        dismissProgressDialog();
                    }
                })
                .setOnCancelListener(dialog -> dismissProgressDialog())
                .show();
    }

    ///auth
    private void auth(String pass) {
        // A rejected status and a thrown error both end the flow with the same "Status false"
        // message.
        mCommonRepository.eReceiptAuth(pass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eReceiptStatus -> {
                    if (eReceiptStatus.isStatusSuccessful()) {
                        getFiscalRegister();
                    } else {
                        dismissProgressDialog();
                        mEReceiptListener.error("Status false");
                    }
                }, err -> {
                    RouteBasePresenter.getErrorMessageFromThrowable(err);
                    dismissProgressDialog();
                    mEReceiptListener.error("Status false");
                });
    }

    ///fiscal register
    private void getFiscalRegister() {
        // The progress dialog stays open here because the chain goes on to the state check.
        mCommonRepository.getEReceiptFiscalRegister()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eReceiptFiscalRegister -> {
                    getState(eReceiptFiscalRegister.getFiscalRegister());
                }, err -> {
                    RouteBasePresenter.getErrorMessageFromThrowable(err);
                    dismissProgressDialog();
                    mEReceiptListener.error("Status false");
                });
    }

    ///state
    private void getState(Ref ref) {
        // Three outcomes: an open shift succeeds at once, error code 14 restarts from the password
        // dialog, and any other closed state tries to open the shift. Errors report "Status
        // false2", which tells them apart from the other steps.
        mCommonRepository.getEReceiptState(ref)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (state.isShiftOpen()) {
                        // Here the listener is notified before the progress dialog closes;
                        // openShift does these in the opposite order.
                        mEReceiptListener.successAuth(ref);
                        dismissProgressDialog();
                    } else {
                        if (state.getErrorCode() == 14) {
                            Toast.makeText(mActivity, "Збій у роботі сервісу ЕЦП (Під час формування підпису)", Toast.LENGTH_SHORT).show();
                            showDialog();
                        } else {
                            openShift(ref);
                        }
                    }
                }, err -> {
                    RouteBasePresenter.getErrorMessageFromThrowable(err);
                    dismissProgressDialog();
                    mEReceiptListener.error("Status false2");
                });
    }

    /**
     * Works like the state check: success reports the reference, code 14 restarts from the
     * password dialog, and any other failure ends the flow with the signature-service text as the
     * error.
     */
    private void openShift(Ref ref) {
        mCommonRepository.openShift(ref)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eReceiptStatus -> {
                    if (eReceiptStatus.isStatusSuccessful()) {
                        dismissProgressDialog();
                        mEReceiptListener.successAuth(ref);
                    } else {
                        if (eReceiptStatus.getErrorCode() == 14) {
                            Toast.makeText(mActivity, "Збій у роботі сервісу ЕЦП (Під час формування підпису)", Toast.LENGTH_SHORT).show();
                            showDialog();
                        } else {
                            dismissProgressDialog();
                            mEReceiptListener.error("Збій у роботі сервісу ЕЦП (Під час формування підпису)");
                        }
                    }
                }, err -> {
                    RouteBasePresenter.getErrorMessageFromThrowable(err);
                    dismissProgressDialog();
                    mEReceiptListener.error("Status false");
                });
    }

    /**
     * It cannot be cancelled, so only a step of the chain or the cancel path closes it. The
     * activity passed here may differ from mActivity.
     */
    public void showProgressDialog(Activity activity) {
        if (mProgressDialog == null) {
            mProgressDialog = new LightProgressDialog(activity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * The field is set to null so the next show creates a new dialog; if none is shown, nothing
     * happens.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Both methods are called on the main thread; successAuth receives the fiscal register
     * reference used for the shift.
     */
    public interface EReceiptListener {

        void successAuth(Ref ref);

        void error(String error);
    }
}
