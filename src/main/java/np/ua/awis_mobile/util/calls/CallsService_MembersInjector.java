/*
 * Dagger members injector for CallsService. It holds providers for the call data source and the
 * database repository. injectMembers takes one instance from each provider and writes it into the
 * service's @Inject fields. The static inject methods set each field on its own, and create is a
 * static factory for the same injector.
 */
package np.ua.awis_mobile.util.calls;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class CallsService_MembersInjector implements MembersInjector<CallsService> {
  private final Provider<CourierCallDataSource> courierCallDataSourceProvider;

  private final Provider<DataBaseRepository> dataBaseRepositoryProvider;

  public CallsService_MembersInjector(
      Provider<CourierCallDataSource> courierCallDataSourceProvider,
      Provider<DataBaseRepository> dataBaseRepositoryProvider) {
    this.courierCallDataSourceProvider = courierCallDataSourceProvider;
    this.dataBaseRepositoryProvider = dataBaseRepositoryProvider;
  }

  public static MembersInjector<CallsService> create(
      Provider<CourierCallDataSource> courierCallDataSourceProvider,
      Provider<DataBaseRepository> dataBaseRepositoryProvider) {
    return new CallsService_MembersInjector(
        courierCallDataSourceProvider, dataBaseRepositoryProvider);
  }

  @Override
  public void injectMembers(CallsService instance) {
    // Order does not matter: the two fields are independent.
    injectCourierCallDataSource(instance, courierCallDataSourceProvider.get());
    injectDataBaseRepository(instance, dataBaseRepositoryProvider.get());
  }

  public static void injectCourierCallDataSource(
      CallsService instance, CourierCallDataSource courierCallDataSource) {
    // Direct assignment, which is why the service's @Inject fields are not private.
    instance.courierCallDataSource = courierCallDataSource;
  }

  public static void injectDataBaseRepository(
      CallsService instance, DataBaseRepository dataBaseRepository) {
    instance.dataBaseRepository = dataBaseRepository;
  }
}
