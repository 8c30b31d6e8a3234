/*
 * Dagger members injector that fills LoadMarkingPresenter's package-visible repository field.
 * injectMembers asks the provider for a value on each call and assigns it through the static
 * injectMCommonRepository, which must sit in the same package to reach the field.
 */
package np.ua.awis_mobile.mvp.marking;

import dagger.MembersInjector;
import javax.inject.Provider;
import np.ua.awis_mobile.network.api.CommonRepository;

@SuppressWarnings("all")
public final class LoadMarkingPresenter_MembersInjector implements MembersInjector<LoadMarkingPresenter> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public LoadMarkingPresenter_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider) {
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<LoadMarkingPresenter> create(Provider<CommonRepository> mCommonRepositoryProvider) {
    return new LoadMarkingPresenter_MembersInjector(mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(LoadMarkingPresenter instance) {
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectMCommonRepository(LoadMarkingPresenter instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
