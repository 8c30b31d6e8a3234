/*
 * Dagger members injector that fills the two @Inject fields of EwCreatePresenter. injectMembers
 * takes one value from each provider and hands it to the static inject methods, which assign the
 * fields directly, so those fields cannot be private.
 */
package np.ua.awis_mobile.mvp.ew_create;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;

public final class EwCreatePresenter_MembersInjector
    implements MembersInjector<EwCreatePresenter> {
  private final Provider<CommonRepository> mCommonRepositoryProvider;
  private final Provider<NameMiddlenameDataSource> mNameMiddlenameDataSourceProvider;

  public EwCreatePresenter_MembersInjector(Provider<CommonRepository> mCommonRepositoryProvider, Provider<NameMiddlenameDataSource> mNameMiddlenameDataSourceProvider) {  
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
    this.mNameMiddlenameDataSourceProvider = mNameMiddlenameDataSourceProvider;
  }

  public static MembersInjector<EwCreatePresenter> create(Provider<CommonRepository> mCommonRepositoryProvider, Provider<NameMiddlenameDataSource> mNameMiddlenameDataSourceProvider) {  
      return new EwCreatePresenter_MembersInjector(mCommonRepositoryProvider, mNameMiddlenameDataSourceProvider);
  }

  /**
   * Each call asks the providers again, so whether instances are shared depends on how the
   * providers are scoped.
   */
  @Override
  public void injectMembers(EwCreatePresenter instance) {  
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
    injectMNameMiddlenameDataSource(instance, mNameMiddlenameDataSourceProvider.get());
  }

  public static void injectMCommonRepository(EwCreatePresenter instance, CommonRepository mCommonRepository) {  
    instance.mCommonRepository = mCommonRepository;
  }

  public static void injectMNameMiddlenameDataSource(EwCreatePresenter instance, NameMiddlenameDataSource mNameMiddlenameDataSource) {  
    instance.mNameMiddlenameDataSource = mNameMiddlenameDataSource;
  }
}
