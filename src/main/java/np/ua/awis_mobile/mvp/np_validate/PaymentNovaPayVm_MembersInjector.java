/*
 * Injects a PaymentNovaPayVm's common repository and database repository from two Dagger
 * providers. injectMembers calls get on each provider once per call, repository first, and hands
 * the results to static setters that write the fields. Those setters can also be used alone with
 * values already at hand.
 */
package np.ua.awis_mobile.mvp.np_validate;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class PaymentNovaPayVm_MembersInjector implements MembersInjector<PaymentNovaPayVm> {
  /**
   * Providers rather than values are held, so one injector can serve many instances, and each gets
   * whatever the providers return at that moment.
   */
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<DataBaseRepository> dbRepositoryProvider;

  public PaymentNovaPayVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<PaymentNovaPayVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider) {
    return new PaymentNovaPayVm_MembersInjector(commonRepositoryProvider, dbRepositoryProvider);
  }

  @Override
  public void injectMembers(PaymentNovaPayVm instance) {
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectCommonRepository(PaymentNovaPayVm instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectDbRepository(PaymentNovaPayVm instance,
      DataBaseRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }
}
