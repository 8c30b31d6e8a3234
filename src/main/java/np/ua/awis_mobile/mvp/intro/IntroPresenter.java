/*
 * Marks the intro tip as seen by saving the given app version name to injected SharedPreferences.
 */
package np.ua.awis_mobile.mvp.intro;

import android.content.SharedPreferences;

import javax.inject.Inject;

import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

public class IntroPresenter extends BaseMvpPresenter<IntroView> {

    @Inject
    SharedPreferences mSharedPreferences;

    /**
     * apply() writes in the background and does not report errors.
     */
    void setAlreadySawTip(final String versionName) {

        mSharedPreferences.edit()
                .putString("version_showed_intro_tip", versionName)
                .apply();
    }
}
