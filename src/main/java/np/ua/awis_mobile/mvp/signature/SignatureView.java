/*
 * Callbacks the presenter uses to report upload success or failure and to close the progress
 * dialog.
 */
package np.ua.awis_mobile.mvp.signature;

interface SignatureView {

    void onFileUploadSuccess(String filePath);

    void showError(String errorMessage);

    void dismissProgressDialog();

}
