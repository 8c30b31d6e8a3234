/*
 * A Dagger members injector for the presenter. It holds a Provider of the repository, and
 * injectMembers takes one instance from it and writes it into the presenter's public
 * mClientProvider field. The static injectMClientProvider does the same assignment for a given
 * instance.
 */
package np.ua.awis_mobile.ui.creat_counterparty;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class CreateCounterPartyPresenter_MembersInjector implements MembersInjector<CreateCounterPartyPresenter> {
  private final Provider<CommonRepository> mClientProvider;

  public CreateCounterPartyPresenter_MembersInjector(Provider<CommonRepository> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<CreateCounterPartyPresenter> create(Provider<CommonRepository> mClientProvider) {
    return new CreateCounterPartyPresenter_MembersInjector(mClientProvider);
}

  @Override
  public void injectMembers(CreateCounterPartyPresenter instance) {
    // get() is called on every injection, so each presenter receives whatever the provider returns
    // at that moment.
    injectMClientProvider(instance, mClientProvider.get());
  }

  public static void injectMClientProvider(CreateCounterPartyPresenter instance, CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }
}
