/*
 * Dagger member injector for BuildingDetailsDialog: it holds a Provider of CommonRepository and,
 * on each injectMembers call, gets an instance and writes it into the dialog's mCommonRepository
 * field.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class BuildingDetailsDialog_MembersInjector
    implements MembersInjector<BuildingDetailsDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public BuildingDetailsDialog_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<BuildingDetailsDialog> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new BuildingDetailsDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(BuildingDetailsDialog instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  /**
   * Static so it can be called without an injector; the direct assignment needs mCommonRepository
   * to be visible within the package.
   */
  public static void injectMCommonRepository(BuildingDetailsDialog instance,
      CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
