/*
 * Fills StatsPresenter's two injected repository fields from providers. injectMembers asks each
 * provider for an instance at the moment of injection, so each call gets whatever the provider
 * supplies then. The static helpers each write one field directly and can be used without an
 * injector instance.
 */
package np.ua.awis_mobile.mvp.cash_stats;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class StatsPresenter_MembersInjector implements MembersInjector<StatsPresenter> {
  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public StatsPresenter_MembersInjector(
      Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mDbProvider = mDbProvider;
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<StatsPresenter> create(
      Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new StatsPresenter_MembersInjector(mDbProvider, mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(StatsPresenter instance) {
    // Fields are assigned directly, so in StatsPresenter they must stay visible to this package.
    injectMDbProvider(instance, mDbProvider.get());
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMDbProvider(StatsPresenter instance, DataBaseRepository mDbProvider) {
    instance.mDbProvider = mDbProvider;
  }

  public static void injectMCommonRepository(
      StatsPresenter instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
