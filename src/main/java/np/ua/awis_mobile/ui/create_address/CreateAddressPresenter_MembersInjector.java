/*
 * Dagger members injector for CreateAddressPresenter: it fills the presenter's repository field
 * from a provider. Each injectMembers call takes a fresh provider.get() value, and the presenter
 * must be injected before its searches run.
 */
package np.ua.awis_mobile.ui.create_address;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class CreateAddressPresenter_MembersInjector implements MembersInjector<CreateAddressPresenter> {
  private final Provider<CommonRepository> mClientProvider;

  public CreateAddressPresenter_MembersInjector(Provider<CommonRepository> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<CreateAddressPresenter> create(Provider<CommonRepository> mClientProvider) {
    return new CreateAddressPresenter_MembersInjector(mClientProvider);
  }

  @Override
  public void injectMembers(CreateAddressPresenter instance) {
    injectMClientProvider(instance, mClientProvider.get());
  }
  
  /**
   * Writes the field directly, which is why the presenter's field is public rather than private.
   */
  public static void injectMClientProvider(CreateAddressPresenter instance, CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }
}
