/*
 * Dagger members injector for AddressDetailsDialog: it sets the dialog's package-visible
 * repository field from a provider. The dialog calls inject on its component inside
 * onCreateDialog, which is what triggers this. Each injectMembers call takes a fresh
 * provider.get() value.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class AddressDetailsDialog_MembersInjector implements MembersInjector<AddressDetailsDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public AddressDetailsDialog_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<AddressDetailsDialog> create(Provider<CommonRepository> mCommonRepositoryProvider) {
    return new AddressDetailsDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(AddressDetailsDialog instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }
  
  /**
   * Writes the field directly, so the dialog's field must not be private.
   */
  public static void injectMCommonRepository(AddressDetailsDialog instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
