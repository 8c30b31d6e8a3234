/*
 * Dagger member injector that fills the fragment's package-visible mCommonRepository field.
 * injectMembers asks the provider for a repository on each call and assigns it through the static
 * helper, which other generated code may also call directly.
 */
package np.ua.awis_mobile.mvp.ew_create.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class BaseEwCreateDialogFragment_MembersInjector
    implements MembersInjector<BaseEwCreateDialogFragment> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public BaseEwCreateDialogFragment_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<BaseEwCreateDialogFragment> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new BaseEwCreateDialogFragment_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseEwCreateDialogFragment instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(
      BaseEwCreateDialogFragment instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
