/*
 * Sets the CommonRepository field of a StreetsDialog from a Dagger Provider. create wraps the
 * provider, and each injectMembers call takes a value from it and passes it to
 * injectMCommonRepository.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class StreetsDialog_MembersInjector
    implements MembersInjector<StreetsDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public StreetsDialog_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<StreetsDialog> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new StreetsDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(StreetsDialog instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(StreetsDialog instance,
      CommonRepository mCommonRepository) {
    // Writes the package-visible field directly, so this class must stay in StreetsDialog's
    // package.
    instance.mCommonRepository = mCommonRepository;
  }
}
