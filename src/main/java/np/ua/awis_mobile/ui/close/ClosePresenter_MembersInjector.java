/*
 * A Dagger members injector for ClosePresenter, which keeps one provider for each injected field.
 * On injectMembers it takes a value from each provider and assigns it straight to the presenter's
 * field. The static inject methods let each field be set on its own.
 */
package np.ua.awis_mobile.ui.close;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;

public final class ClosePresenter_MembersInjector implements MembersInjector<ClosePresenter> {
  private final Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider;

  private final Provider<CommonRepository> mCommonRepositoryProvider;

  public ClosePresenter_MembersInjector(
      Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider,
      Provider<CommonRepository> mCommonRepositoryProvider) {
    this.nameMiddlenameDataSourceProvider = nameMiddlenameDataSourceProvider;
    this.mCommonRepositoryProvider = mCommonRepositoryProvider;
  }

  public static MembersInjector<ClosePresenter> create(
      Provider<NameMiddlenameDataSource> nameMiddlenameDataSourceProvider,
      Provider<CommonRepository> mCommonRepositoryProvider) {
    return new ClosePresenter_MembersInjector(
        nameMiddlenameDataSourceProvider, mCommonRepositoryProvider);
  }

  @Override
  public void injectMembers(ClosePresenter instance) {
    // Each call asks the providers anew, so whether instances are shared depends on how they are
    // scoped.
    injectNameMiddlenameDataSource(instance, nameMiddlenameDataSourceProvider.get());
    injectMCommonRepository(instance, mCommonRepositoryProvider.get());
  }

  public static void injectNameMiddlenameDataSource(
      ClosePresenter instance, NameMiddlenameDataSource nameMiddlenameDataSource) {
    // Direct assignment works because the target fields are package-private and annotated with
    // @Inject in ClosePresenter.
    instance.nameMiddlenameDataSource = nameMiddlenameDataSource;
  }

  public static void injectMCommonRepository(
      ClosePresenter instance, CommonRepository mCommonRepository) {
    instance.mCommonRepository = mCommonRepository;
  }
}
