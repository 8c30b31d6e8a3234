package np.ua.awis_mobile.sync;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;

public final class CallsSyncService_MembersInjector implements MembersInjector<CallsSyncService> {
  private final Provider<CourierCallDataSource> mDataSourceProvider;

  private final Provider<CommonRepository> mCommonRepositoryProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  public CallsSyncService_MembersInjector(
      Provider<CourierCallDataSource> mDataSourceProvider,
      Provider<CommonRepository> mCommonRepositoryProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    this.mDataSourceProvider = mDataSourceProvider;
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
  }

  public static MembersInjector<CallsSyncService> create(
      Provider<CourierCallDataSource> mDataSourceProvider,
      Provider<CommonRepository> mCommonRepositoryProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    return new CallsSyncService_MembersInjector(
        mDataSourceProvider, mCommonRepositoryProvider, mSharedPreferencesProvider);
  }

  /**
   * Each Provider.get() runs on every injection. Provider scoping decides whether instances are
   * shared.
   */
  @Override
  public void injectMembers(CallsSyncService instance) {
    injectMDataSource(instance, mDataSourceProvider.get());
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
  }

  public static void injectMDataSource(
      CallsSyncService instance, CourierCallDataSource mDataSource) {
    instance.mDataSource = mDataSource;
  }

  public static void injectMCommonRepository(
      CallsSyncService instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }

  public static void injectMSharedPreferences(
      CallsSyncService instance, SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }
}
