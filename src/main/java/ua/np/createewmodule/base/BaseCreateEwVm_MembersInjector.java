/*
 * Fills a BaseCreateEwVm's api field with a CreateEwApi taken from a Provider, calling get once on
 * each injectMembers call.
 */
package ua.np.createewmodule.base;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.network.CreateEwApi;

public final class BaseCreateEwVm_MembersInjector<T> implements MembersInjector<BaseCreateEwVm<T>> {
  private final Provider<CreateEwApi> apiProvider;

  public BaseCreateEwVm_MembersInjector(Provider<CreateEwApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static <T> MembersInjector<BaseCreateEwVm<T>> create(Provider<CreateEwApi> apiProvider) {
    return new BaseCreateEwVm_MembersInjector<T>(apiProvider);
  }

  @Override
  public void injectMembers(BaseCreateEwVm<T> instance) {
    injectApi(instance, apiProvider.get());
  }

  public static <T> void injectApi(BaseCreateEwVm<T> instance, CreateEwApi api) {
    // Static, so callers can set an api they already hold; the field is written directly, not
    // through a setter.
    instance.api = api;
  }
}
