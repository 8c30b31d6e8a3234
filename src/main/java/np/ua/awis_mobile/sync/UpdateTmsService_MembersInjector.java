/*
 * Fills the six injectable fields of an UpdateTmsService: a name data source, an RxBus, a
 * DataBaseRepository, a CommonRepository, SharedPreferences and a ProblemSyncDataSource. The
 * constructor and the create factory each take one provider per field, in the same order.
 * injectMembers draws a value from each provider and passes it to the matching static setter. Each
 * setter writes its field directly, so those fields must be reachable from this package.
 */
package np.ua.awis_mobile.sync;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.util.RxBus;

@SuppressWarnings("all")
public final class UpdateTmsService_MembersInjector implements MembersInjector<UpdateTmsService> {
  private final Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider;

  private final Provider<RxBus> mBusProvider;

  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<CommonRepository> mClientProvider;

  private final Provider<SharedPreferences> mSharedPreferenceProvider;

  private final Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider;

  /**
   * The six providers have distinct type arguments, so passing them in the wrong order fails to
   * compile instead of silently swapping fields.
   */
  public UpdateTmsService_MembersInjector(
      Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider,
      Provider<RxBus> mBusProvider, Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mClientProvider,
      Provider<SharedPreferences> mSharedPreferenceProvider,
      Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider) {
    this.nameMiddlenameDataSourceProvider = nameMiddlenameDataSourceProvider;
    this.mBusProvider = mBusProvider;
    this.mDbProvider = mDbProvider;
    this.mClientProvider = mClientProvider;
    this.mSharedPreferenceProvider = mSharedPreferenceProvider;
    this.mProblemSyncDataSourceProvider = mProblemSyncDataSourceProvider;
  }

  /**
   * Static factory that returns the injector typed as a MembersInjector; it takes the same six
   * providers, in the same order, as the constructor.
   */
  public static MembersInjector<UpdateTmsService> create(
      Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider,
      Provider<RxBus> mBusProvider, Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mClientProvider,
      Provider<SharedPreferences> mSharedPreferenceProvider,
      Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider) {
    return new UpdateTmsService_MembersInjector(nameMiddlenameDataSourceProvider, mBusProvider, mDbProvider, mClientProvider, mSharedPreferenceProvider, mProblemSyncDataSourceProvider);
  }

  @Override
  public void injectMembers(UpdateTmsService instance) {
    // Each provider is read once per injection, in field declaration order; the instances received
    // depend on each provider's scoping, so two services may or may not share the same bus or
    // repository.
    injectNameMiddlenameDataSource(instance, nameMiddlenameDataSourceProvider.get());
    injectMBus(instance, mBusProvider.get());
    injectMDbProvider(instance, mDbProvider.get());
    injectMClientProvider(instance, mClientProvider.get());
    injectMSharedPreference(instance, mSharedPreferenceProvider.get());
    injectMProblemSyncDataSource(instance, mProblemSyncDataSourceProvider.get());
  }

  public static void injectNameMiddlenameDataSource(UpdateTmsService instance,
      NameMiddlenameDataSource nameMiddlenameDataSource) {
    instance.nameMiddlenameDataSource = nameMiddlenameDataSource;
  }

  public static void injectMBus(UpdateTmsService instance, RxBus mBus) {
    instance.mBus = mBus;
  }

  /**
   * The field named mDbProvider receives a DataBaseRepository instance itself, not a Provider.
   */
  public static void injectMDbProvider(UpdateTmsService instance, DataBaseRepository mDbProvider) {
    instance.mDbProvider = mDbProvider;
  }

  public static void injectMClientProvider(UpdateTmsService instance,
      CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }

  public static void injectMSharedPreference(UpdateTmsService instance,
      SharedPreferences mSharedPreference) {
    instance.mSharedPreference = mSharedPreference;
  }

  public static void injectMProblemSyncDataSource(UpdateTmsService instance,
      ProblemSyncDataSource mProblemSyncDataSource) {
    instance.mProblemSyncDataSource = mProblemSyncDataSource;
  }
}
