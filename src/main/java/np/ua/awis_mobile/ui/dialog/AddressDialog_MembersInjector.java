/*
 * Sets AddressDialog's package-visible mCommonRepository field from a Provider: injectMembers
 * fetches a CommonRepository and passes it to the static injectMCommonRepository, which only
 * assigns the field.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class AddressDialog_MembersInjector implements MembersInjector<AddressDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public AddressDialog_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<AddressDialog> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new AddressDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(AddressDialog instance) {
    // Calls get() again on every injection; whether it returns a shared instance depends on the
    // Provider.
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(
      AddressDialog instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
