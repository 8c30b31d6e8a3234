/*
 * Dagger members injector that fills AwisWebViewModel's spUtils and commonRepository fields.
 * injectMembers calls get on each provider, shared preferences first, and assigns the results
 * directly. Each provider's binding decides whether get returns a shared or a new instance. The
 * static inject methods set a single field, and the fields must be reachable from this package for
 * the assignments to compile.
 */
package np.ua.awis_mobile.mvp.web_fragments;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class AwisWebViewModel_MembersInjector implements MembersInjector<AwisWebViewModel> {
  private final Provider<SharedPreferences> spUtilsProvider;

  private final Provider<CommonRepository> commonRepositoryProvider;

  public AwisWebViewModel_MembersInjector(Provider<SharedPreferences> spUtilsProvider,
      Provider<CommonRepository> commonRepositoryProvider) {
    this.spUtilsProvider = spUtilsProvider;
    this.commonRepositoryProvider = commonRepositoryProvider;
  }

  public static MembersInjector<AwisWebViewModel> create(
      Provider<SharedPreferences> spUtilsProvider,
      Provider<CommonRepository> commonRepositoryProvider) {
    return new AwisWebViewModel_MembersInjector(spUtilsProvider, commonRepositoryProvider);
  }

  @Override
  public void injectMembers(AwisWebViewModel instance) {
    injectSpUtils(instance, spUtilsProvider.get());
    injectCommonRepository(instance, commonRepositoryProvider.get());
  }

  public static void injectSpUtils(AwisWebViewModel instance, SharedPreferences spUtils) {
    instance.spUtils = spUtils;
  }

  public static void injectCommonRepository(AwisWebViewModel instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }
}
