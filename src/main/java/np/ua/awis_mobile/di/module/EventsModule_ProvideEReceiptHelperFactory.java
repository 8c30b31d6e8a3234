/*
 * Provides EReceiptHelper instances to Dagger. get() asks commonRepositoryProvider for a
 * CommonRepository and passes it to EventsModule.provideEReceiptHelper, which constructs a new
 * helper around it. The helper depends on the CommonRepository binding, which itself needs
 * ContentService and SharedPreferences, so resolving one helper can trigger that whole chain when
 * the providers hold no cached instance.
 */
package np.ua.awis_mobile.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.network.api.CommonRepository;

public final class EventsModule_ProvideEReceiptHelperFactory implements Factory<EReceiptHelper> {
  private final EventsModule module;

  private final Provider<CommonRepository> commonRepositoryProvider;

  public EventsModule_ProvideEReceiptHelperFactory(
      EventsModule module, Provider<CommonRepository> commonRepositoryProvider) {
    this.module = module;
    this.commonRepositoryProvider = commonRepositoryProvider;
  }

  @Override
  public EReceiptHelper get() {
    return provideEReceiptHelper(module, commonRepositoryProvider.get());
  }

  public static EventsModule_ProvideEReceiptHelperFactory create(
      EventsModule module, Provider<CommonRepository> commonRepositoryProvider) {
    return new EventsModule_ProvideEReceiptHelperFactory(module, commonRepositoryProvider);
  }

  public static EReceiptHelper provideEReceiptHelper(
      EventsModule instance, CommonRepository repository) {
    return Preconditions.checkNotNull(instance.provideEReceiptHelper(repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
