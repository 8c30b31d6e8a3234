/*
 * Fills a TaskDetailsPresenter's injected fields from six providers. The constructor or create
 * stores the providers; injectMembers then calls each provider's get and writes the result. It
 * fills the fields inherited through RouteBasePresenter_MembersInjector first, then the
 * presenter's own mSp. Nothing is fetched until injectMembers runs, and each call asks every
 * provider again.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;

public final class TaskDetailsPresenter_MembersInjector implements MembersInjector<TaskDetailsPresenter> {
  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<CommonRepository> mDataProvider;

  private final Provider<ProblemSyncDataSource> problemSyncDataSourceProvider;

  private final Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<EReceiptHelper> eReceiptHelperProvider;

  public TaskDetailsPresenter_MembersInjector(Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mDataProvider,
      Provider<ProblemSyncDataSource> problemSyncDataSourceProvider,
      Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<EReceiptHelper> eReceiptHelperProvider) {
    this.mDbProvider = mDbProvider;
    this.mDataProvider = mDataProvider;
    this.problemSyncDataSourceProvider = problemSyncDataSourceProvider;
    this.requestForTransportationDataSourceProvider = requestForTransportationDataSourceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.eReceiptHelperProvider = eReceiptHelperProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<TaskDetailsPresenter> create(Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mDataProvider,
      Provider<ProblemSyncDataSource> problemSyncDataSourceProvider,
      Provider<TaskRequestForTransportationRepository> requestForTransportationDataSourceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<EReceiptHelper> eReceiptHelperProvider) {
    return new TaskDetailsPresenter_MembersInjector(mDbProvider, mDataProvider, problemSyncDataSourceProvider, requestForTransportationDataSourceProvider, sharedPreferencesProvider, eReceiptHelperProvider);
  }

  @Override
  public void injectMembers(TaskDetailsPresenter instance) {
    // Base-class fields are filled before the subclass field, so all inherited members are set by
    // the time mSp is written.
    RouteBasePresenter_MembersInjector.injectMDbProvider(instance, mDbProvider.get());
    RouteBasePresenter_MembersInjector.injectMDataProvider(instance, mDataProvider.get());
    RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(instance, problemSyncDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(instance, requestForTransportationDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectMSharedPreferences(instance, sharedPreferencesProvider.get());
    RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, eReceiptHelperProvider.get());
    // sharedPreferencesProvider.get is called a second time here. mSp and the inherited
    // preferences field share one instance only if that provider returns the same object on each
    // call.
    injectMSp(instance, sharedPreferencesProvider.get());
  }

  /**
   * Public and static, so a caller can set mSp on an existing presenter without building an
   * injector.
   */
  public static void injectMSp(TaskDetailsPresenter instance, SharedPreferences mSp) {
    instance.mSp = mSp;
  }
}
