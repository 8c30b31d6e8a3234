/*
 * Injects a CommonRepository into a PostomatVm's commonRepository field. The provider is held from
 * construction and queried on every injectMembers call, so whether instances share one repository
 * depends on how it is scoped. The static injectCommonRepository assigns the field directly.
 */
package np.ua.awis_mobile.mvp.postomat;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class PostomatVm_MembersInjector implements MembersInjector<PostomatVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  public PostomatVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
  }

  public static MembersInjector<PostomatVm> create(
      Provider<CommonRepository> commonRepositoryProvider) {
    return new PostomatVm_MembersInjector(commonRepositoryProvider);
  }

  @Override
  public void injectMembers(PostomatVm instance) {
    // The provider is asked for a value on each call, never cached here.
    injectCommonRepository(instance, commonRepositoryProvider.get());
  }

  public static void injectCommonRepository(
      PostomatVm instance, CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }
}
