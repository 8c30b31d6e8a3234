/*
 * Fills ListCreatedViewModel's two repository fields, the common repository and the database
 * repository, from providers. create and the constructor only store the providers. Each
 * injectMembers call fetches both values and assigns them in order: common repository first, then
 * the database repository. The static per-field methods can set one field on their own and write
 * to it directly, so both fields must stay visible within this package.
 */
package np.ua.awis_mobile.mvp.list_created_en;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class ListCreatedViewModel_MembersInjector
    implements MembersInjector<ListCreatedViewModel> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<DataBaseRepository> dbRepositoryProvider;

  public ListCreatedViewModel_MembersInjector(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.dbRepositoryProvider = dbRepositoryProvider;
  }

  public static MembersInjector<ListCreatedViewModel> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider) {
    return new ListCreatedViewModel_MembersInjector(
        commonRepositoryProvider, dbRepositoryProvider);
  }

  @Override
  public void injectMembers(ListCreatedViewModel instance) {
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectDbRepository(instance, dbRepositoryProvider.get());
  }

  public static void injectCommonRepository(
      ListCreatedViewModel instance, CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectDbRepository(
      ListCreatedViewModel instance, DataBaseRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }
}
