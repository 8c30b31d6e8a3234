/*
 * Sets the dialog's mCommonRepository field from a Provider, taking a value from it on each
 * injectMembers call. injectMCommonRepository writes the package-private field directly, which
 * needs this class to be in the dialog's package.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class CounterpartyDialog_MembersInjector
    implements MembersInjector<CounterpartyDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public CounterpartyDialog_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<CounterpartyDialog> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new CounterpartyDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(CounterpartyDialog instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(CounterpartyDialog instance,
      CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
