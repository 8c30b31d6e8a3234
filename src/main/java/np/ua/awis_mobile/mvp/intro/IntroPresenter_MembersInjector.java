/*
 * Fills IntroPresenter's SharedPreferences field from a provider. The field is assigned directly,
 * so it must stay non-private and in this package.
 */
package np.ua.awis_mobile.mvp.intro;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntroPresenter_MembersInjector
    implements MembersInjector<IntroPresenter> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  public IntroPresenter_MembersInjector(
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
  }

  public static MembersInjector<IntroPresenter> create(
      Provider<SharedPreferences> mSharedPreferencesProvider) {
    return new IntroPresenter_MembersInjector(mSharedPreferencesProvider);
  }

  @Override
  public void injectMembers(IntroPresenter instance) {
    // A new value is asked from the provider on every injectMembers call. The static
    // injectMSharedPreferences can also set a given instance directly.
    injectMSharedPreferences(instance, mSharedPreferencesProvider.get());
  }

  public static void injectMSharedPreferences(
      IntroPresenter instance, SharedPreferences mSharedPreferences) {
    instance.mSharedPreferences = mSharedPreferences;
  }
}
