/*
 * Wraps NetworkModule.provideSharedPreferences as a Factory, holding the module passed to create
 * or the constructor. Every get() forwards to the static method, which calls the module anew, so
 * nothing is cached here. A null result ends in a NullPointerException with a fixed message.
 */
package ua.np.createewmodule.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final NetworkModule module;

  public NetworkModule_ProvideSharedPreferencesFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module);
  }

  public static NetworkModule_ProvideSharedPreferencesFactory create(NetworkModule module) {
    return new NetworkModule_ProvideSharedPreferencesFactory(module);
  }

  public static SharedPreferences provideSharedPreferences(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
