/*
 * Gives a ValidateDocumentVm its common repository. injectMembers takes one value from the stored
 * provider on each call and passes it to the static setter, which assigns the field directly and
 * can also be called alone.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.document;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class ValidateDocumentVm_MembersInjector implements MembersInjector<ValidateDocumentVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  public ValidateDocumentVm_MembersInjector(
      Provider<CommonRepository> commonRepositoryProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
  }

  public static MembersInjector<ValidateDocumentVm> create(
      Provider<CommonRepository> commonRepositoryProvider) {
    return new ValidateDocumentVm_MembersInjector(commonRepositoryProvider);
  }

  @Override
  public void injectMembers(ValidateDocumentVm instance) {
    // get is called anew for every instance injected; whether that yields a shared or a new
    // repository depends on the provider.
    injectCommonRepository(instance, commonRepositoryProvider.get());
  }

  public static void injectCommonRepository(ValidateDocumentVm instance,
      CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }
}
