/*
 * injectMembers fills fields in a fixed order: first the base class's api through
 * BaseCreateEwVm_MembersInjector.injectApi, then this class's assetManager through
 * injectAssetManager. Each run calls get() on both providers, so how the providers are scoped
 * decides whether instances are shared.
 */
package ua.np.createewmodule.ui.dialog.name;

import android.content.res.AssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ua.np.createewmodule.base.BaseCreateEwVm_MembersInjector;
import ua.np.createewmodule.network.CreateEwApi;

/**
 * Fills the inherited api through the base class's injector and the assetManager the name lists
 * are read from.
 */
public final class NameVm_MembersInjector implements MembersInjector<NameVm> {
  /**
   * Held unresolved until injectMembers runs.
   */
  private final Provider<CreateEwApi> apiProvider;

  private final Provider<AssetManager> assetManagerProvider;

  public NameVm_MembersInjector(Provider<CreateEwApi> apiProvider,
      Provider<AssetManager> assetManagerProvider) {
    this.apiProvider = apiProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  public static MembersInjector<NameVm> create(Provider<CreateEwApi> apiProvider,
      Provider<AssetManager> assetManagerProvider) {
    return new NameVm_MembersInjector(apiProvider, assetManagerProvider);
  }

  @Override
  public void injectMembers(NameVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, apiProvider.get());
    injectAssetManager(instance, assetManagerProvider.get());
  }

  /**
   * Writes the field directly, so assetManager cannot be private. Being static, it can be called
   * without an injector instance.
   */
  public static void injectAssetManager(NameVm instance, AssetManager assetManager) {
    instance.assetManager = assetManager;
  }
}
