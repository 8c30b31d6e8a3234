/*
 * Fills the three injectable fields of an UpdateReasonsService (a DataBaseRepository, a
 * CommonRepository and SharedPreferences) from the providers it is built with. injectMembers takes
 * one value from each provider when it runs and writes it through the matching static setter. Each
 * static setter can also be called alone to set a single field directly.
 */
package np.ua.awis_mobile.sync;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

@SuppressWarnings("all")
public final class UpdateReasonsService_MembersInjector implements MembersInjector<UpdateReasonsService> {
  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<CommonRepository> mClientProvider;

  private final Provider<SharedPreferences> mSpProvider;

  public UpdateReasonsService_MembersInjector(Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mClientProvider, Provider<SharedPreferences> mSpProvider) {
    this.mDbProvider = mDbProvider;
    this.mClientProvider = mClientProvider;
    this.mSpProvider = mSpProvider;
  }

  public static MembersInjector<UpdateReasonsService> create(Provider<DataBaseRepository> mDbProvider,
      Provider<CommonRepository> mClientProvider, Provider<SharedPreferences> mSpProvider) {
    return new UpdateReasonsService_MembersInjector(mDbProvider, mClientProvider, mSpProvider);
  }

  @Override
  public void injectMembers(UpdateReasonsService instance) {
    // Providers are read in the order database, client, preferences, and each get() happens on
    // every injection, so whether two services share an instance depends on how each provider is
    // scoped.
    injectMDbProvider(instance, mDbProvider.get());
    injectMClientProvider(instance, mClientProvider.get());
    injectMSp(instance, mSpProvider.get());
  }

  public static void injectMDbProvider(UpdateReasonsService instance,
      DataBaseRepository mDbProvider) {
    instance.mDbProvider = mDbProvider;
  }

  public static void injectMClientProvider(UpdateReasonsService instance,
      CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }

  public static void injectMSp(UpdateReasonsService instance, SharedPreferences mSp) {
    instance.mSp = mSp;
  }
}
