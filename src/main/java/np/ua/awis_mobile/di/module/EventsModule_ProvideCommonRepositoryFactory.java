/*
 * Builds a CommonRepository for Dagger by resolving its two dependencies from providers and
 * passing them to EventsModule.provideCommonRepository. On each get() the ContentService is
 * requested before the SharedPreferences, and both are fetched anew per call, so the providers
 * decide whether instances are shared. A null from the module method is turned into a
 * NullPointerException carrying a fixed message.
 */
package np.ua.awis_mobile.di.module;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.api.ContentService;

public final class EventsModule_ProvideCommonRepositoryFactory implements Factory<CommonRepository> {
  private final EventsModule module;

  private final Provider<ContentService> contentClientProvider;

  private final Provider<SharedPreferences> spProvider;

  public EventsModule_ProvideCommonRepositoryFactory(
      EventsModule module,
      Provider<ContentService> contentClientProvider,
      Provider<SharedPreferences> spProvider) {
    this.module = module;
    this.contentClientProvider = contentClientProvider;
    this.spProvider = spProvider;
  }

  @Override
  public CommonRepository get() {
    return provideCommonRepository(module, contentClientProvider.get(), spProvider.get());
  }

  public static EventsModule_ProvideCommonRepositoryFactory create(
      EventsModule module,
      Provider<ContentService> contentClientProvider,
      Provider<SharedPreferences> spProvider) {
    return new EventsModule_ProvideCommonRepositoryFactory(module, contentClientProvider, spProvider);
  }

  /**
   * This static entry point lets callers that already hold the dependencies skip the providers; it
   * performs the same null check as get().
   */
  public static CommonRepository provideCommonRepository(
      EventsModule instance, ContentService contentService, SharedPreferences sp) {
    return Preconditions.checkNotNull(instance.provideCommonRepository(contentService, sp), "Cannot return null from a non-@Nullable @Provides method");
  }
}
