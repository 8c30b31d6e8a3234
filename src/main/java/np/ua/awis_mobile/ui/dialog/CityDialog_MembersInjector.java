/*
 * A Dagger members injector for CityDialog. It holds a CommonRepository provider and, in
 * injectMembers, takes one instance from the provider and assigns it to the dialog's
 * package-visible mCommonRepository field.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class CityDialog_MembersInjector implements MembersInjector<CityDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public CityDialog_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static MembersInjector<CityDialog> create(Provider<CommonRepository> mCommonRepositoryProvider) {
    return new CityDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(CityDialog instance) {
    // Calls get on the provider at each injection; whether this yields a shared instance depends
    // on how the binding is scoped.
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(CityDialog instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
