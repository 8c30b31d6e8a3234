/*
 * Callbacks RatingPresenter uses to signal that ratings are loaded and to deliver day and month
 * statistics.
 */
package np.ua.awis_mobile.mvp.rating;

import np.ua.awis_mobile.network.model.document.tms.TaskStatistic;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;

interface RatingView extends BaseMvpView {

    void onContentLoad();
    void onDayStatisticsLoad(TaskStatistic taskStatistic);
    void onMonthStatisticsLoad(TaskStatistic taskStatistic);
}
