/*
 * Fetches ratings and task statistics through the injected CommonRepository and hands the results
 * to the attached RatingView. Each request subscribes on the io scheduler and delivers on the main
 * thread. A result is dropped if the view is gone, and errors go to handleError. Ratings are
 * cached in ratingList, and the view reads them back through getRatingInstance, which returns only
 * the first entry.
 */
package np.ua.awis_mobile.mvp.rating;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.Rating;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;
import np.ua.awis_mobile.util.SolutionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RatingPresenter extends BaseMvpPresenter<RatingView> {

    private final String TAG = "RatingPresenter";
    /**
     * Set by RatingPresenter_MembersInjector. The load methods dereference it, so injection has to
     * happen before either of them runs.
     */
    @Inject
    CommonRepository mCommonRepository;

    private List<Rating> ratingList;

    /**
     * isDay picks both the period built by getQueryPart and which view callback gets the result.
     */
    void loadStatistic(boolean isDay) {
        mCommonRepository.getTaskStatistic(getQueryPart(isDay))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskStatistic -> {
                    if (getView() != null && isViewAttached()) {
                        if (isDay) {
                            getView().onDayStatisticsLoad(taskStatistic);
                        } else {
                            getView().onMonthStatisticsLoad(taskStatistic);
                        }
                    }
                }, this::handleError);
    }

    void loadRatings(Application app) {
        Ref updateUser;
        // When getUser_2() is null, the id of Ref.newNull() is sent in place of a staff id.
        if (app.getUser_2() != null) updateUser = app.getUser_2().getStaff();
        else updateUser = Ref.newNull();

        mCommonRepository.getRatings(SolutionUtils.getCurrentDate(), updateUser.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ratingList -> {
                    if (getView() != null && isViewAttached()) {
                        // The cache is updated only while a view is attached. A result that
                        // arrives with no view leaves the previous list in place.
                        this.ratingList = ratingList;

                        getView().onContentLoad();
                    }
                }, this::handleError);
    }

    /**
     * Returns null when nothing is loaded yet or the list is empty. With more than one entry it
     * logs the size and still returns the first.
     */
    Rating getRatingInstance() {
        if (ratingList == null) {
            Log.e(TAG, "ratingList == null");

            return null;
        }

        if (ratingList.size() == 0) {
            Log.e(TAG, "ratingList.size() == 0");

            return null;
        } else if (ratingList.size() > 1) {
            Log.e(TAG, "ratingList.size():" + ratingList.size());
        }

        return ratingList.get(0);
    }

    String getUserName(Application app) {
        if (app.getUser_2() != null) {
            return app.getUser_2().getUserName();
        } else {
            return "";
        }
    }

    /**
     * Builds a JSON period running from a start date to the current time. For day, the start is
     * the current yyyy-MM plus the current dd at T00:00:00+0300. For month, it is
     * yyyy-MM-01T00:00:00+0300. The end is now, with the device's own zone offset. The %1s
     * specifier only pads to a width of 1, so it leaves these non-empty strings unchanged.
     */
    public static String getQueryPart(boolean isDay) {
        String currentDay = new SimpleDateFormat("dd", new Locale("ua", "UK")).format(new Date(System.currentTimeMillis()));
        String today = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", new Locale("ua", "UK")).format(new Date(System.currentTimeMillis()));
        String currentMonth = new SimpleDateFormat("yyyy-MM", new Locale("ua", "UK")).format(new Date(System.currentTimeMillis()));

        return String.format("{\"Period\": [{\"_type\":\"Date\",\"iso\":\"%1s\"}, {\"_type\":\"Date\",\"iso\":\"%2s\"}]}",
                isDay ? currentMonth + "-" + currentDay + "T00:00:00+0300" : currentMonth + "-01T00:00:00+0300", today);
    }

}
