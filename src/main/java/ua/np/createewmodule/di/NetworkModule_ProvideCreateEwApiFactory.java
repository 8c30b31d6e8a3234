/*
 * Adapts NetworkModule.provideCreateEwApi to the Factory interface so that DaggerDiComponent can
 * wrap it in a caching provider. Both get() and the static provideCreateEwApi call the module on
 * every invocation and cache nothing; a null result throws NullPointerException with a fixed
 * message.
 */
package ua.np.createewmodule.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ua.np.createewmodule.network.CreateEwApi;

public final class NetworkModule_ProvideCreateEwApiFactory implements Factory<CreateEwApi> {
  private final NetworkModule module;

  public NetworkModule_ProvideCreateEwApiFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CreateEwApi get() {
    return provideCreateEwApi(module);
  }

  public static NetworkModule_ProvideCreateEwApiFactory create(NetworkModule module) {
    return new NetworkModule_ProvideCreateEwApiFactory(module);
  }

  public static CreateEwApi provideCreateEwApi(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideCreateEwApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
