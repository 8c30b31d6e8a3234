/*
 * Puts a CommonRepository and a DataBaseRepository into a BackwardDeliveryInfoVm. injectMembers
 * reads each Dagger provider once per call, api first and then db. It passes each value to a
 * static setter that writes the field directly, so both fields must be reachable from this
 * package.
 */
package np.ua.awis_mobile.mvp.route.task_details.backward_delivery;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class BackwardDeliveryInfoVm_MembersInjector implements MembersInjector<BackwardDeliveryInfoVm> {
  private final Provider<CommonRepository> apiProvider;

  private final Provider<DataBaseRepository> dbProvider;

  public BackwardDeliveryInfoVm_MembersInjector(Provider<CommonRepository> apiProvider,
      Provider<DataBaseRepository> dbProvider) {
    this.apiProvider = apiProvider;
    this.dbProvider = dbProvider;
  }

  public static MembersInjector<BackwardDeliveryInfoVm> create(
      Provider<CommonRepository> apiProvider, Provider<DataBaseRepository> dbProvider) {
    return new BackwardDeliveryInfoVm_MembersInjector(apiProvider, dbProvider);
  }

  @Override
  public void injectMembers(BackwardDeliveryInfoVm instance) {
    injectApi(instance, apiProvider.get());
    injectDb(instance, dbProvider.get());
  }

  /**
   * The setters are static, so a caller that already holds a repository can set the field without
   * a provider.
   */
  public static void injectApi(BackwardDeliveryInfoVm instance, CommonRepository api) {
    instance.api = api;
  }

  public static void injectDb(BackwardDeliveryInfoVm instance, DataBaseRepository db) {
    instance.db = db;
  }
}
