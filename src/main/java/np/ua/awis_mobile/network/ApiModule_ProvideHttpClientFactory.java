/*
 * Dagger factory for the OkHttpClient. On each get it fetches a Context and an Interceptor from
 * their providers and passes them to ApiModule.provideHttpClient. The constructor and create only
 * store the module and providers, so nothing is built until get runs. The static provideHttpClient
 * wraps the module call in Preconditions.checkNotNull, so a null client fails at once with the
 * given message instead of reaching consumers.
 */
package np.ua.awis_mobile.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ApiModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Interceptor> interceptorProvider;

  public ApiModule_ProvideHttpClientFactory(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, contextProvider.get(), interceptorProvider.get());
  }

  public static ApiModule_ProvideHttpClientFactory create(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<Interceptor> interceptorProvider) {
    return new ApiModule_ProvideHttpClientFactory(module, contextProvider, interceptorProvider);
  }

  public static OkHttpClient provideHttpClient(
      ApiModule instance, Context context, Interceptor interceptor) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideHttpClient(context, interceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
