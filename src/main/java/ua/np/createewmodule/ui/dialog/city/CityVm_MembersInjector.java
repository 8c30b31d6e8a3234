/*
 * Injects a CityVm by reading its api provider on every injectMembers call and passing the value
 * to the BaseCreateEwVm injector's static injectApi. The constructor and create only store the
 * provider, and DaggerDiComponent performs the same write directly.
 */
package ua.np.createewmodule.ui.dialog.city;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.base.BaseCreateEwVm_MembersInjector;
import ua.np.createewmodule.network.CreateEwApi;

public final class CityVm_MembersInjector implements MembersInjector<CityVm> {
  private final Provider<CreateEwApi> apiProvider;

  public CityVm_MembersInjector(Provider<CreateEwApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<CityVm> create(Provider<CreateEwApi> apiProvider) {
    return new CityVm_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(CityVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, apiProvider.get());
  }
}
