/*
 * Fills the presenter's mClientProvider field with a CommonRepository: the constructor or create
 * keeps a Provider, and injectMembers takes an instance from it and hands it to the static
 * injectMClientProvider, which does the assignment.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class ExpressWaybillPresenter_MembersInjector implements MembersInjector<ExpressWaybillPresenter> {
  private final Provider<CommonRepository> mClientProvider;

  public ExpressWaybillPresenter_MembersInjector(Provider<CommonRepository> mClientProvider) {
    this.mClientProvider = mClientProvider;
  }

  public static MembersInjector<ExpressWaybillPresenter> create(
      Provider<CommonRepository> mClientProvider) {
    return new ExpressWaybillPresenter_MembersInjector(mClientProvider);
  }

  @Override
  public void injectMembers(ExpressWaybillPresenter instance) {
    // get runs on each injection; whether the same repository comes back each time depends on how
    // the provider is scoped.
    injectMClientProvider(instance, mClientProvider.get());
  }

  public static void injectMClientProvider(ExpressWaybillPresenter instance,
      CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }
}
