/*
 * Fills the two injected fields of a NovaPayPaymentFrameVm from Dagger providers. create wraps the
 * providers. injectMembers asks each provider for one value per call, repository first and then
 * preferences, and passes each to a static setter.
 */
package np.ua.awis_mobile.mvp.novapay_frame;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class NovaPayPaymentFrameVm_MembersInjector implements MembersInjector<NovaPayPaymentFrameVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<SharedPreferences> spProvider;

  /**
   * Providers are held instead of values, so each injectMembers call receives whatever the
   * provider returns at that moment.
   */
  public NovaPayPaymentFrameVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.spProvider = spProvider;
  }

  public static MembersInjector<NovaPayPaymentFrameVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    return new NovaPayPaymentFrameVm_MembersInjector(commonRepositoryProvider, spProvider);
  }

  @Override
  public void injectMembers(NovaPayPaymentFrameVm instance) {
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectSp(instance, spProvider.get());
  }

  /**
   * The static setters write the fields directly, so a component that already holds the values can
   * call them without going through the providers.
   */
  public static void injectCommonRepository(NovaPayPaymentFrameVm instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectSp(NovaPayPaymentFrameVm instance, SharedPreferences sp) {
    instance.sp = sp;
  }
}
