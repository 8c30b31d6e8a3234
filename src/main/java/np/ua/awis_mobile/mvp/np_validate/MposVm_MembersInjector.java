/*
 * Sets the three injected fields of an MposVm: the common repository, the database repository and
 * the shared preferences. create stores one provider per field. On every call, injectMembers pulls
 * a fresh value from each provider in that order and passes it to a static setter that assigns the
 * field directly.
 */
package np.ua.awis_mobile.mvp.np_validate;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;

public final class MposVm_MembersInjector implements MembersInjector<MposVm> {
  private final Provider<CommonRepository> commonRepositoryProvider;

  private final Provider<DataBaseRepository> dbRepositoryProvider;

  private final Provider<SharedPreferences> spProvider;

  public MposVm_MembersInjector(Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider, Provider<SharedPreferences> spProvider) {
    this.commonRepositoryProvider = commonRepositoryProvider;
    this.dbRepositoryProvider = dbRepositoryProvider;
    this.spProvider = spProvider;
  }

  public static MembersInjector<MposVm> create(
      Provider<CommonRepository> commonRepositoryProvider,
      Provider<DataBaseRepository> dbRepositoryProvider, Provider<SharedPreferences> spProvider) {
    return new MposVm_MembersInjector(commonRepositoryProvider, dbRepositoryProvider, spProvider);
  }

  @Override
  public void injectMembers(MposVm instance) {
    // The static setters can also be called on their own, for example by a component that already
    // has the values, without going through these providers. Each provider's get runs once for
    // every instance injected.
    injectCommonRepository(instance, commonRepositoryProvider.get());
    injectDbRepository(instance, dbRepositoryProvider.get());
    injectSp(instance, spProvider.get());
  }

  public static void injectCommonRepository(MposVm instance, CommonRepository commonRepository) {
    instance.commonRepository = commonRepository;
  }

  public static void injectDbRepository(MposVm instance, DataBaseRepository dbRepository) {
    instance.dbRepository = dbRepository;
  }

  public static void injectSp(MposVm instance, SharedPreferences sp) {
    instance.sp = sp;
  }
}
