/*
 * Intro screen view contract with no methods beyond BaseMvpView.
 */
package np.ua.awis_mobile.mvp.intro;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

public interface IntroView extends BaseMvpView {

}
