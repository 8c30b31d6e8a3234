/*
 * Dagger members injector that fills RatingPresenter's mCommonRepository field. injectMembers
 * calls the provider's get on each injection and assigns the result through the static
 * injectMCommonRepository. A component can also call that static method directly.
 */
package np.ua.awis_mobile.mvp.rating;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;

public final class RatingPresenter_MembersInjector implements MembersInjector<RatingPresenter> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public RatingPresenter_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<RatingPresenter> create(
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new RatingPresenter_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(RatingPresenter instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(
      RatingPresenter instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
