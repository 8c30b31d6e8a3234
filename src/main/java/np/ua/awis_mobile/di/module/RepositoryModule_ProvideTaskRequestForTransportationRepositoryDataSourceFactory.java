/*
 * Resolves TaskRequestForTransportationRepository for Dagger via RepositoryModule. get() pulls a
 * Context from contextProvider, the module passes its ContentResolver to
 * TaskRequestForTransportationRepository.getInstance, and the static helper rejects a null result
 * with a NullPointerException. The factory keeps only the module and provider, so getInstance
 * decides whether the repository is reused.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;

public final class RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory
    implements Factory<TaskRequestForTransportationRepository> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory(
      RepositoryModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TaskRequestForTransportationRepository get() {
    return provideTaskRequestForTransportationRepositoryDataSource(module, contextProvider.get());
  }

  public static RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory create(
      RepositoryModule module, Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory(
        module, contextProvider);
  }

  /**
   * This static form can be called with a Context already in hand. It calls the module method of
   * the same name, so renaming that method means updating this call and the one in get() as well.
   */
  public static TaskRequestForTransportationRepository provideTaskRequestForTransportationRepositoryDataSource(
      RepositoryModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideTaskRequestForTransportationRepositoryDataSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
