/*
 * Dagger factory for the Interceptor. Each get calls ApiModule.provideInterceptor, and
 * checkNotNull turns a null result into an immediate NullPointerException. The factory itself
 * caches nothing.
 */
package np.ua.awis_mobile.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideInterceptorFactory implements Factory<Interceptor> {
  private final ApiModule module;

  public ApiModule_ProvideInterceptorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(module);
  }

  public static ApiModule_ProvideInterceptorFactory create(ApiModule module) {
    return new ApiModule_ProvideInterceptorFactory(module);
  }

  public static Interceptor provideInterceptor(ApiModule instance) {
    return Preconditions.checkNotNull(
        instance.provideInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
