/*
 * Adapts NetworkModule.provideCreateEwApiHelper to the Factory interface, holding the module given
 * to create or the constructor. get() forwards to the static provideCreateEwApiHelper, which calls
 * the module anew each time. Caching is left to DaggerDiComponent's SingleCheck wrapper, and a
 * null result throws NullPointerException.
 */
package ua.np.createewmodule.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ua.np.createewmodule.network.CreateEwApiHelper;

public final class NetworkModule_ProvideCreateEwApiHelperFactory implements Factory<CreateEwApiHelper> {
  private final NetworkModule module;

  public NetworkModule_ProvideCreateEwApiHelperFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CreateEwApiHelper get() {
    return provideCreateEwApiHelper(module);
  }

  public static NetworkModule_ProvideCreateEwApiHelperFactory create(NetworkModule module) {
    return new NetworkModule_ProvideCreateEwApiHelperFactory(module);
  }

  public static CreateEwApiHelper provideCreateEwApiHelper(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideCreateEwApiHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
