/*
 * Contract the presenter calls to push computed totals and the loaded NovaPay frame URL.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

interface StatsView extends BaseMvpView {

    void setValues(float sumServices, float sumGp, float sumKo, float sumAll);

    void onNovaPayUrlLoaded(String novaPayUrl);
}
