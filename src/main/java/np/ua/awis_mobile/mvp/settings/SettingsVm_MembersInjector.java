/*
 * Fills SettingsVm's commonRepository and sp fields from two providers, calling get on each
 * provider at every injectMembers call. The static setters write the fields directly, so both
 * fields must be visible from this package.
 */
package np.ua.awis_mobile.mvp.settings;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class SettingsVm_MembersInjector implements MembersInjector<SettingsVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<SharedPreferences> spProvider;

  public SettingsVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.spProvider = spProvider;
  }

  public static MembersInjector<SettingsVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    return new SettingsVm_MembersInjector(commonRepositoryProvider, spProvider);
  }

  /**
   * The repository is set first and the preferences second; nothing here checks either value for
   * null.
   */
  @Override
  public void injectMembers(SettingsVm instance) {
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectSp(instance, spProvider.get());
  }

  public static void injectCommonRepository(SettingsVm instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectSp(SettingsVm instance, SharedPreferences sp) {
    instance.sp = sp;
  }
}
