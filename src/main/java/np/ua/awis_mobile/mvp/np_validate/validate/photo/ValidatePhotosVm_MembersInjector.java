/*
 * Fills a ValidatePhotosVm's common repository and shared preferences from Dagger providers.
 * create stores the providers. injectMembers fetches one value from each provider per call,
 * repository first, and passes it to a static setter that writes the field directly.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class ValidatePhotosVm_MembersInjector implements MembersInjector<ValidatePhotosVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<SharedPreferences> spProvider;

  public ValidatePhotosVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.spProvider = spProvider;
  }

  public static MembersInjector<ValidatePhotosVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<SharedPreferences> spProvider) {
    return new ValidatePhotosVm_MembersInjector(commonRepositoryProvider, spProvider);
  }

  @Override
  public void injectMembers(ValidatePhotosVm instance) {
    injectCommonRepository(instance, commonRepositoryProvider.get());
    // The setters are public and static, so a component holding the values can assign them without
    // this injector instance.
    injectSp(instance, spProvider.get());
  }

  public static void injectCommonRepository(ValidatePhotosVm instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectSp(ValidatePhotosVm instance, SharedPreferences sp) {
    instance.sp = sp;
  }
}
