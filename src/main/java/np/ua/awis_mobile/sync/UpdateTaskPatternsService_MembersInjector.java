/*
 * Sets the single injectable field of an UpdateTaskPatternsService, its CommonRepository, from the
 * provider given at construction. injectMembers reads the provider once per call and assigns the
 * result through the static setter, which can also be used on its own.
 */
package np.ua.awis_mobile.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

@SuppressWarnings("all")
public final class UpdateTaskPatternsService_MembersInjector implements MembersInjector<UpdateTaskPatternsService> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public UpdateTaskPatternsService_MembersInjector(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<UpdateTaskPatternsService> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new UpdateTaskPatternsService_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(UpdateTaskPatternsService instance) {
    // A fresh get() on every injection; whether services share one repository depends on the
    // provider's scoping.
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(UpdateTaskPatternsService instance,
      CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
