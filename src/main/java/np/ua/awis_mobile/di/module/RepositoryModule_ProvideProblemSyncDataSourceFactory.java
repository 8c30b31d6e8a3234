/*
 * Adapts RepositoryModule.provideProblemSyncDataSource to Dagger's Factory. On each get() it reads
 * a Context from contextProvider, and the module turns that into a ContentResolver for
 * ProblemSyncDataSource.getInstance. Both get() and the static provideProblemSyncDataSource go
 * through the same null check, so a missing instance surfaces as a NullPointerException at
 * resolution time. The factory itself caches nothing.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;

public final class RepositoryModule_ProvideProblemSyncDataSourceFactory
    implements Factory<ProblemSyncDataSource> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideProblemSyncDataSourceFactory(
      RepositoryModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProblemSyncDataSource get() {
    return provideProblemSyncDataSource(module, contextProvider.get());
  }

  public static RepositoryModule_ProvideProblemSyncDataSourceFactory create(
      RepositoryModule module, Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideProblemSyncDataSourceFactory(module, contextProvider);
  }

  public static ProblemSyncDataSource provideProblemSyncDataSource(
      RepositoryModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideProblemSyncDataSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
