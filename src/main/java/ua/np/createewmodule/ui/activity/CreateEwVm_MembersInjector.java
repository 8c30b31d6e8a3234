/*
 * Fills the api and apiHelper fields of a CreateEwVm. The constructor or create stores one
 * provider per field, and injectMembers calls each provider once per injection, api first and then
 * apiHelper. DaggerDiComponent also calls the two static setters directly with values from its
 * cached providers. The setters assign the fields without checks, so a null argument is stored as
 * is.
 */
package ua.np.createewmodule.ui.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.network.CreateEwApi;
import ua.np.createewmodule.network.CreateEwApiHelper;

public final class CreateEwVm_MembersInjector implements MembersInjector<CreateEwVm> {
  private final Provider<CreateEwApi> apiProvider;

  private final Provider<CreateEwApiHelper> apiHelperProvider;

  public CreateEwVm_MembersInjector(Provider<CreateEwApi> apiProvider,
      Provider<CreateEwApiHelper> apiHelperProvider) {
    this.apiProvider = apiProvider;
    this.apiHelperProvider = apiHelperProvider;
  }

  public static MembersInjector<CreateEwVm> create(Provider<CreateEwApi> apiProvider,
      Provider<CreateEwApiHelper> apiHelperProvider) {
    return new CreateEwVm_MembersInjector(apiProvider, apiHelperProvider);
  }

  @Override
  public void injectMembers(CreateEwVm instance) {
    injectApi(instance, apiProvider.get());
    injectApiHelper(instance, apiHelperProvider.get());
  }

  public static void injectApi(CreateEwVm instance, CreateEwApi api) {
    instance.api = api;
  }

  public static void injectApiHelper(CreateEwVm instance, CreateEwApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }
}
