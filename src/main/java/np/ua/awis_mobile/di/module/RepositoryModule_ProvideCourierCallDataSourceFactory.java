/*
 * Supplies CourierCallDataSource to Dagger. get() obtains a Context from contextProvider and calls
 * RepositoryModule.provideCourierCallDataSource, which hands the Context's ContentResolver to
 * CourierCallDataSource.getInstance. The factory holds only its module and provider and creates
 * nothing itself. A null returned by the module fails the check in the static helper with a
 * NullPointerException instead of being injected.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.db.CourierCallDataSource;

public final class RepositoryModule_ProvideCourierCallDataSourceFactory
    implements Factory<CourierCallDataSource> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideCourierCallDataSourceFactory(
      RepositoryModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CourierCallDataSource get() {
    return provideCourierCallDataSource(module, contextProvider.get());
  }

  public static RepositoryModule_ProvideCourierCallDataSourceFactory create(
      RepositoryModule module, Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideCourierCallDataSourceFactory(module, contextProvider);
  }

  public static CourierCallDataSource provideCourierCallDataSource(
      RepositoryModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideCourierCallDataSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
