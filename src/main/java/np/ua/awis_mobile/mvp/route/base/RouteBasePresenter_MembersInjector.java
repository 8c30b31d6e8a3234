/*
 * Dagger members injector that fills six dependency fields of a RouteBasePresenter after the
 * presenter has been constructed. create and the constructor only store one Provider per field;
 * injectMembers takes an instance from each and hands it to a static setter that writes the field
 * directly, which is why those presenter fields cannot be private and this class shares their
 * package. The type parameter V just carries the presenter's view type through, so every
 * RouteBaseView subtype uses the same injector.
 */
package np.ua.awis_mobile.mvp.route.base;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;

public final class RouteBasePresenter_MembersInjector<V extends RouteBaseView> implements MembersInjector<RouteBasePresenter<V>> {
  /**
   * Field names follow the presenter fields they feed, so mDbProvider holds a Provider of the
   * repository, not the repository itself.
   */
  private final Provider<DataBaseRepository> mDbProvider;
  private final Provider<CommonRepository> mDataProvider;
  private final Provider<ProblemSyncDataSource> problemSyncDataSourceProvider;
  private final Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider;
  private final Provider<SharedPreferences> mSharedPreferencesProvider;
  private final Provider<EReceiptHelper> mEReceiptHelperProvider;

  public RouteBasePresenter_MembersInjector(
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

  public static <V extends RouteBaseView> MembersInjector<RouteBasePresenter<V>> create(
      Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mDataProvider,
      Provider<ProblemSyncDataSource> problemSyncDataSourceProvider,
      Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<EReceiptHelper> mEReceiptHelperProvider) {
    // create adds nothing over the constructor beyond inferring V at the call site.
    return new RouteBasePresenter_MembersInjector<V>(mDbProvider, mDataProvider, problemSyncDataSourceProvider, requestForTransportationDataSourceProvider, mSharedPreferencesProvider, mEReceiptHelperProvider);
  }

  @Override
  public void injectMembers(RouteBasePresenter<V> instance) {
    // get is called once per field on each injection, so whether presenters share an instance
    // depends on how each binding is scoped in the component.
    injectMDbProvider(instance, mDbProvider.get());
    injectMDataProvider(instance, mDataProvider.get());
    injectProblemSyncDataSource(instance, problemSyncDataSourceProvider.get());
    injectRequestForTransportationDataSource(instance, requestForTransportationDataSourceProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    // Nothing is assigned until injectMembers runs, so the presenter's fields stay null between
    // construction and injection.
    injectMEReceiptHelper(instance, mEReceiptHelperProvider.get());
  }

  /**
   * The static setters let code that builds a presenter by hand set a single field without going
   * through a Provider.
   */
  public static <V extends RouteBaseView> void injectMDbProvider(
      RouteBasePresenter<V> instance, DataBaseRepository mDbProvider) {
    instance.mDbProvider = mDbProvider;
  }

  public static <V extends RouteBaseView> void injectMDataProvider(
      RouteBasePresenter<V> instance, CommonRepository mDataProvider) {
    instance.mDataProvider = mDataProvider;
  }

  public static <V extends RouteBaseView> void injectProblemSyncDataSource(
      RouteBasePresenter<V> instance, ProblemSyncDataSource problemSyncDataSource) {
    instance.problemSyncDataSource = problemSyncDataSource;
  }

  public static <V extends RouteBaseView> void injectRequestForTransportationDataSource(
      RouteBasePresenter<V> instance,
      TaskRequestForTransportationRepository requestForTransportationDataSource) {
    instance.requestForTransportationDataSource = requestForTransportationDataSource;
  }

  public static <V extends RouteBaseView> void injectMSharedPreferences(
      RouteBasePresenter<V> instance, SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static <V extends RouteBaseView> void injectMEReceiptHelper(
      RouteBasePresenter<V> instance, EReceiptHelper mEReceiptHelper) {
    instance.mEReceiptHelper = mEReceiptHelper;
  }
}
