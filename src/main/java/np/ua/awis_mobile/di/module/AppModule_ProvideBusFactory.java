/*
 * Wraps AppModule.provideBus as a Dagger Factory: both get() and the static provideBus call the
 * module method and reject a null result, and the factory stores nothing but the module.
 */
package np.ua.awis_mobile.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import np.ua.awis_mobile.util.RxBus;

public final class AppModule_ProvideBusFactory implements Factory<RxBus> {
  private final AppModule module;

  public AppModule_ProvideBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxBus get() {
    return provideBus(module);
  }

  public static AppModule_ProvideBusFactory create(AppModule module) {
    return new AppModule_ProvideBusFactory(module);
  }

  public static RxBus provideBus(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
