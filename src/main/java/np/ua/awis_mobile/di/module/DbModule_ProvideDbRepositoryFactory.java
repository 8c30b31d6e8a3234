/*
 * Lets Dagger obtain a DataBaseRepository through DbModule. get() pulls a Context from
 * contextProvider and hands it to provideDbRepository. That static helper calls the module and
 * turns a null return into a NullPointerException. The module method constructs a new repository
 * each time, so each get() on this factory alone yields a new instance.
 */
package np.ua.awis_mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class DbModule_ProvideDbRepositoryFactory implements Factory<DataBaseRepository> {
  private final DbModule module;

  private final Provider<Context> contextProvider;

  public DbModule_ProvideDbRepositoryFactory(
      DbModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataBaseRepository get() {
    return provideDbRepository(module, contextProvider.get());
  }

  public static DbModule_ProvideDbRepositoryFactory create(
      DbModule module, Provider<Context> contextProvider) {
    return new DbModule_ProvideDbRepositoryFactory(module, contextProvider);
  }

  public static DataBaseRepository provideDbRepository(DbModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideDbRepository(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
