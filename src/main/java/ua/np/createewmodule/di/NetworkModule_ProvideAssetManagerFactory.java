/*
 * Adapts NetworkModule.provideAssetManager to the Factory interface so that DaggerDiComponent can
 * wrap it in a caching provider. Both get() and the static provideAssetManager call the module
 * method on every invocation, and they throw NullPointerException with a fixed message if it
 * returns null.
 */
package ua.np.createewmodule.di;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideAssetManagerFactory implements Factory<AssetManager> {
  private final NetworkModule module;

  public NetworkModule_ProvideAssetManagerFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public AssetManager get() {
    return provideAssetManager(module);
  }

  public static NetworkModule_ProvideAssetManagerFactory create(NetworkModule module) {
    return new NetworkModule_ProvideAssetManagerFactory(module);
  }

  public static AssetManager provideAssetManager(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideAssetManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
