/*
 * Dagger member injector for BuildingDialog: on each injectMembers call it takes a
 * CommonRepository from its Provider and assigns it to the dialog's mCommonRepository field.
 */
package np.ua.awis_mobile.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class BuildingDialog_MembersInjector implements MembersInjector<BuildingDialog> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public BuildingDialog_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<BuildingDialog> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new BuildingDialog_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(BuildingDialog instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  /**
   * Static so it can be called without an injector; it assigns the field directly, so the field
   * must be visible within the package.
   */
  public static void injectMCommonRepository(
      BuildingDialog instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
