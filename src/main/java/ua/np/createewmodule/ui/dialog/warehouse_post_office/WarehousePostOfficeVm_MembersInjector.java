/*
 * injectMembers fills fields in a fixed order: first the base class's api through
 * BaseCreateEwVm_MembersInjector.injectApi, then this class's apiHelper through injectApiHelper.
 * Each run calls get() on both providers, so how those providers are scoped decides whether a view
 * model shares its helper with others.
 */
package ua.np.createewmodule.ui.dialog.warehouse_post_office;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.base.BaseCreateEwVm_MembersInjector;
import ua.np.createewmodule.network.CreateEwApi;
import ua.np.createewmodule.network.CreateEwApiHelper;

/**
 * Fills the inherited api through the base class's injector and the apiHelper the warehouse
 * search goes through.
 */
public final class WarehousePostOfficeVm_MembersInjector implements MembersInjector<WarehousePostOfficeVm> {
  private final Provider<CreateEwApi> apiProvider;

  /**
   * Held unresolved until injectMembers runs.
   */
  private final Provider<CreateEwApiHelper> apiHelperProvider;

  public WarehousePostOfficeVm_MembersInjector(Provider<CreateEwApi> apiProvider,
      Provider<CreateEwApiHelper> apiHelperProvider) {
    this.apiProvider = apiProvider;
    this.apiHelperProvider = apiHelperProvider;
  }

  public static MembersInjector<WarehousePostOfficeVm> create(Provider<CreateEwApi> apiProvider,
      Provider<CreateEwApiHelper> apiHelperProvider) {
    return new WarehousePostOfficeVm_MembersInjector(apiProvider, apiHelperProvider);
  }

  @Override
  public void injectMembers(WarehousePostOfficeVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, apiProvider.get());
    injectApiHelper(instance, apiHelperProvider.get());
  }

  /**
   * Writes the field directly, so apiHelper cannot be private. Being static, it can be called
   * without an injector instance.
   */
  public static void injectApiHelper(WarehousePostOfficeVm instance, CreateEwApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }
}
