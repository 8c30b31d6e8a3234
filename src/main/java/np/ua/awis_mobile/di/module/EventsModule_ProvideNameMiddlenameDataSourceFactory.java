/*
 * Exposes NameMiddlenameDataSource to Dagger through EventsModule. Each get() takes a Context from
 * contextProvider and calls the module, which delegates to NameMiddlenameDataSource.getInstance
 * rather than a constructor. Whether repeated calls share one object is therefore decided by
 * getInstance, not by this factory, which keeps no state beyond its module and provider. A null
 * result raises a NullPointerException.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.NameMiddlenameDataSource;

public final class EventsModule_ProvideNameMiddlenameDataSourceFactory
    implements Factory<NameMiddlenameDataSource> {
  private final EventsModule module;

  private final Provider<Context> contextProvider;

  public EventsModule_ProvideNameMiddlenameDataSourceFactory(
      EventsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NameMiddlenameDataSource get() {
    return provideNameMiddlenameDataSource(module, contextProvider.get());
  }

  public static EventsModule_ProvideNameMiddlenameDataSourceFactory create(
      EventsModule module, Provider<Context> contextProvider) {
    return new EventsModule_ProvideNameMiddlenameDataSourceFactory(module, contextProvider);
  }

  public static NameMiddlenameDataSource provideNameMiddlenameDataSource(
      EventsModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideNameMiddlenameDataSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
