/*
 * Callbacks the login presenter uses to drive its dialog, beyond the shared base-view operations.
 */
package np.ua.awis_mobile.ui.dialog.login;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface LoginView extends BaseMvpView {
    void loginSuccessful();
    void enableCodeField();
    void logUserEnter();
    void showIntro();
    String getPackageVersion();
    void setLogin(String login);
}
