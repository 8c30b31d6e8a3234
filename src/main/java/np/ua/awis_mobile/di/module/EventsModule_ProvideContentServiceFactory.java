/*
 * Turns EventsModule.provideContentService into a Dagger Factory. Each get() takes a Retrofit from
 * retrofitProvider and has the module call Retrofit.create for the ContentService interface, so
 * each get() returns a new proxy object.
 */
package np.ua.awis_mobile.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.ContentService;

import retrofit2.Retrofit;

public final class EventsModule_ProvideContentServiceFactory implements Factory<ContentService> {
  private final EventsModule module;

  private final Provider<Retrofit> retrofitProvider;

  public EventsModule_ProvideContentServiceFactory(
      EventsModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ContentService get() {
    return provideContentService(module, retrofitProvider.get());
  }

  public static EventsModule_ProvideContentServiceFactory create(
      EventsModule module, Provider<Retrofit> retrofitProvider) {
    return new EventsModule_ProvideContentServiceFactory(module, retrofitProvider);
  }

  public static ContentService provideContentService(EventsModule instance, Retrofit retrofit) {
    // Any exception from Retrofit.create, such as one for a non-interface type, propagates out of
    // get() unchanged, before the null check is reached.
    return Preconditions.checkNotNull(instance.provideContentService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
