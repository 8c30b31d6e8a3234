/*
 * Fills the presenter's two injected fields, ProblemSyncDataSource and CommonRepository, from
 * providers. injectMembers takes a value from each provider and assigns it through the static
 * helpers. Those helpers write the fields directly, so the fields cannot be private.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;

public final class RecipientDataDetailsPresenter_MembersInjector implements MembersInjector<RecipientDataDetailsPresenter> {
  private final Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider;

  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public RecipientDataDetailsPresenter_MembersInjector(Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider, Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mProblemSyncDataSourceProvider = mProblemSyncDataSourceProvider;
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  /**
   * Factory that gives the same result as calling the constructor.
   */
  public static MembersInjector<RecipientDataDetailsPresenter> create(
      Provider<ProblemSyncDataSource> mProblemSyncDataSourceProvider, Provider<CommonRepository> mCommonRepositoryProvider) {
    return new RecipientDataDetailsPresenter_MembersInjector(mProblemSyncDataSourceProvider, mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(RecipientDataDetailsPresenter instance) {
    // The providers are asked again on every injection; whether they return the same instance
    // depends on how each binding is scoped.
    injectMProblemSyncDataSource(instance, mProblemSyncDataSourceProvider.get());
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMProblemSyncDataSource(
      RecipientDataDetailsPresenter instance, ProblemSyncDataSource mProblemSyncDataSource) {
    instance.mProblemSyncDataSource = mProblemSyncDataSource;
  }

  public static void injectMCommonRepository(
      RecipientDataDetailsPresenter instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
