/*
 * Dagger factory for the Retrofit instance. Each get fetches an OkHttpClient, a Gson and an
 * Executor from their providers and hands them to ApiModule.provideRetrofit. The constructor and
 * create only store references. The static provideRetrofit rejects a null result through
 * checkNotNull with a NullPointerException, so Retrofit consumers never see null.
 */
package np.ua.awis_mobile.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Executor> executorProvider;

  public ApiModule_ProvideRetrofitFactory(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<Executor> executorProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.gsonProvider = gsonProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are evaluated left to right, so the HTTP client, and whatever it depends on, is
    // obtained before Gson and the executor.
    return provideRetrofit(
        module, httpClientProvider.get(), gsonProvider.get(), executorProvider.get());
  }

  public static ApiModule_ProvideRetrofitFactory create(
      ApiModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<Executor> executorProvider) {
    return new ApiModule_ProvideRetrofitFactory(
        module, httpClientProvider, gsonProvider, executorProvider);
  }

  public static Retrofit provideRetrofit(
      ApiModule instance, OkHttpClient httpClient, Gson gson, Executor executor) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(httpClient, gson, executor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
