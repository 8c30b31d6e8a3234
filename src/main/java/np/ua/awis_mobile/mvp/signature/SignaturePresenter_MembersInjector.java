/*
 * Supplies SignaturePresenter's three injected fields, the repository, the database and the
 * preferences, from Dagger Provider objects. Every injectMembers call asks each provider for a
 * value, so whether instances are shared depends on how the providers are scoped. Fields are
 * assigned directly, which needs them to be non-private and in the same package as this class.
 */
package np.ua.awis_mobile.mvp.signature;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class SignaturePresenter_MembersInjector implements MembersInjector<SignaturePresenter> {
  /**
   * One provider per injected field, stored at construction and read on every injection.
   */
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  private final Provider<DataBaseRepository> mDbProvider;

  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  public SignaturePresenter_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider,
      Provider<DataBaseRepository> mDbProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
    this.mDbProvider = mDbProvider;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<SignaturePresenter> create(
      Provider<CommonRepository> mCommonRepositoryProvider,
      Provider<DataBaseRepository> mDbProvider,
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    return new SignaturePresenter_MembersInjector(
        mCommonRepositoryProvider, mDbProvider, mSharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SignaturePresenter instance) {
    // The three assignments are independent, so their order does not matter.
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
    injectMDb(instance, mDbProvider.get());
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
  }

  /**
   * Static setters let a single field be set without going through the providers.
   */
  public static void injectMCommonRepository(SignaturePresenter instance,
      CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }

  public static void injectMDb(SignaturePresenter instance, DataBaseRepository mDb) {
    instance.mDb = mDb;
  }

  public static void injectMSharedPreferences(SignaturePresenter instance,
      SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }
}
