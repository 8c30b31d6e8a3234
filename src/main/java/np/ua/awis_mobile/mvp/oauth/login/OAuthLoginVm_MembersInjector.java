/*
 * Sets the two injectable fields of an OAuthLoginVm from Dagger providers. The providers are held
 * at construction, and each injectMembers call asks each one for a value, so scoping decides
 * whether instances are shared. The static inject methods let a caller assign one field without
 * building an injector.
 */
package np.ua.awis_mobile.mvp.oauth.login;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class OAuthLoginVm_MembersInjector implements MembersInjector<OAuthLoginVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public OAuthLoginVm_MembersInjector(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<OAuthLoginVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new OAuthLoginVm_MembersInjector(commonRepositoryProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(OAuthLoginVm instance) {
    // The repository is assigned before the preferences; neither setter reads the other field, so
    // the order has no effect.
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectCommonRepository(
      OAuthLoginVm instance, CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectSharedPreferences(
      OAuthLoginVm instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
