/*
 * Fills a presenter's inherited dependencies after it is built. It stores six providers, one each
 * for the database repository, network repository, problem sync source, transportation request
 * repository, shared preferences and e-receipt helper. On injection it takes one instance from
 * each and passes it to the matching static setter of RouteBasePresenter_MembersInjector.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;

public final class DetailToAddressPresenter_MembersInjector implements MembersInjector<DetailToAddressPresenter> {
  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<CommonRepository> mDataProvider;

  private final Provider<ProblemSyncDataSource> problemSyncDataSourceProvider;

  private final Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<EReceiptHelper> mEReceiptHelperProvider;

  /**
   * Keeps the providers without calling them; no dependency is created until injectMembers runs.
   */
  public DetailToAddressPresenter_MembersInjector(
      Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mDataProvider,
      Provider<ProblemSyncDataSource> problemSyncDataSourceProvider,
      Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<EReceiptHelper> mEReceiptHelperProvider) {
    this.mDbProvider = mDbProvider;
    this.mDataProvider = mDataProvider;
    this.problemSyncDataSourceProvider = problemSyncDataSourceProvider;
    this.requestForTransportationDataSourceProvider = requestForTransportationDataSourceProvider;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.mEReceiptHelperProvider = mEReceiptHelperProvider;
  }

  /**
   * Static factory that does the same as calling the constructor.
   */
  public static MembersInjector<DetailToAddressPresenter> create(
      Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mDataProvider,
      Provider<ProblemSyncDataSource> problemSyncDataSourceProvider,
      Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<EReceiptHelper> mEReceiptHelperProvider) {
    return new DetailToAddressPresenter_MembersInjector(
        mDbProvider,
        mDataProvider,
        problemSyncDataSourceProvider,
        requestForTransportationDataSourceProvider,
        mSharedPreferencesProvider,
        mEReceiptHelperProvider);
  }

  /**
   * Calls get on each provider at injection time, so the presenter receives whatever instance each
   * binding supplies then. Injection must finish before attachView, since loading tasks uses the
   * database repository.
   */
  @Override
  public void injectMembers(DetailToAddressPresenter instance) {
    RouteBasePresenter_MembersInjector.injectMDbProvider(instance, mDbProvider.get());
    RouteBasePresenter_MembersInjector.injectMDataProvider(instance, mDataProvider.get());
    RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(instance, problemSyncDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(instance, requestForTransportationDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, mEReceiptHelperProvider.get());
  }
}
