/*
 * Fills the three @Inject fields of LoginPresenter, taking one instance from each provider on
 * every injectMembers call. It assigns the fields directly, which works only because they are
 * package-private in the same package. The static inject methods allow a single field to be set on
 * its own. create is a factory equal to the constructor.
 */
package np.ua.awis_mobile.ui.dialog.login;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;

public final class LoginPresenter_MembersInjector implements MembersInjector<LoginPresenter> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<CommonRepository> mClientProvider;

  private final Provider<EReceiptHelper> mEReceiptHelperProvider;

  public LoginPresenter_MembersInjector(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<CommonRepository> mClientProvider,
      Provider<EReceiptHelper> mEReceiptHelperProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    this.mClientProvider = mClientProvider;
    this.mEReceiptHelperProvider = mEReceiptHelperProvider;
  }

  public static MembersInjector<LoginPresenter> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<CommonRepository> mClientProvider,
      Provider<EReceiptHelper> mEReceiptHelperProvider) {
    return new LoginPresenter_MembersInjector(
        mSharedPreferencesProvider, mClientProvider, mEReceiptHelperProvider);
  }

  @Override
  public void injectMembers(LoginPresenter instance) {
    // Each get() is called per injection, so whether instances are shared depends on the
    // provider's own scoping.
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
    injectMClientProvider(instance, mClientProvider.get());
    injectMEReceiptHelper(instance, mEReceiptHelperProvider.get());
  }

  public static void injectMSharedPreferences(
      LoginPresenter instance, SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }

  public static void injectMClientProvider(
      LoginPresenter instance, CommonRepository mClientProvider) {
    instance.mClientProvider = mClientProvider;
  }

  public static void injectMEReceiptHelper(
      LoginPresenter instance, EReceiptHelper mEReceiptHelper) {
    instance.mEReceiptHelper = mEReceiptHelper;
  }
}
