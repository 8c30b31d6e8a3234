/*
 * Builds the object graph that fills the api, apiHelper and assetManager fields of the activity
 * and view models passed to inject. The Builder takes the one required NetworkModule, and build()
 * hands it to the private constructor. The constructor runs initialize, which wraps three of the
 * module's factories in caching providers. Each inject overload forwards to a private helper that
 * reads those providers and writes the values through the static methods of the matching members
 * injectors. As a result, all objects injected by one component share the same api, helper and
 * asset manager instances.
 */
package ua.np.createewmodule.di;

import android.content.res.AssetManager;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import ua.np.createewmodule.base.BaseCreateEwVm_MembersInjector;
import ua.np.createewmodule.network.CreateEwApi;
import ua.np.createewmodule.network.CreateEwApiHelper;
import ua.np.createewmodule.ui.TestMainActivity;
import ua.np.createewmodule.ui.TestMainActivity_MembersInjector;
import ua.np.createewmodule.ui.activity.CreateEwVm;
import ua.np.createewmodule.ui.activity.CreateEwVm_MembersInjector;
import ua.np.createewmodule.ui.dialog.city.CityVm;
import ua.np.createewmodule.ui.dialog.counter_party.CounterPartyVm;
import ua.np.createewmodule.ui.dialog.name.NameVm;
import ua.np.createewmodule.ui.dialog.name.NameVm_MembersInjector;
import ua.np.createewmodule.ui.dialog.street.StreetVm;
import ua.np.createewmodule.ui.dialog.warehouse_post_office.WarehousePostOfficeVm;
import ua.np.createewmodule.ui.dialog.warehouse_post_office.WarehousePostOfficeVm_MembersInjector;
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm;
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm_MembersInjector;

public final class DaggerDiComponent implements DiComponent {
  /**
   * Cached source of the api object, set by initialize and read by every inject helper except the
   * SenderRecipientVm one.
   */
  private Provider<CreateEwApi> provideCreateEwApiProvider;

  /**
   * Read only by injectNameVm.
   */
  private Provider<AssetManager> provideAssetManagerProvider;

  /**
   * Read by the WarehousePostOfficeVm, CreateEwVm and SenderRecipientVm helpers.
   */
  private Provider<CreateEwApiHelper> provideCreateEwApiHelperProvider;

  /**
   * Private so that instances come only from Builder.build, which has already rejected a missing
   * module.
   */
  private DaggerDiComponent(NetworkModule networkModuleParam) {
    initialize(networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * SingleCheck.provider keeps the first value each factory returns, so later get() calls on this
   * component reuse it instead of calling the module method again. The single-check form takes no
   * lock, so two threads injecting at the same moment may each trigger one module call.
   */
  private void initialize(final NetworkModule networkModuleParam) {
    this.provideCreateEwApiProvider = SingleCheck.provider(NetworkModule_ProvideCreateEwApiFactory.create(networkModuleParam));
    this.provideAssetManagerProvider = SingleCheck.provider(NetworkModule_ProvideAssetManagerFactory.create(networkModuleParam));
    this.provideCreateEwApiHelperProvider = SingleCheck.provider(NetworkModule_ProvideCreateEwApiHelperFactory.create(networkModuleParam));
  }

  @Override
  public void inject(TestMainActivity testMainActivity) {
    injectTestMainActivity(testMainActivity);
  }

  @Override
  public void inject(CounterPartyVm counterPartyVm) {
    injectCounterPartyVm(counterPartyVm);
  }

  @Override
  public void inject(NameVm nameVm) {
    injectNameVm(nameVm);
  }

  @Override
  public void inject(CityVm cityVm) {
    injectCityVm(cityVm);
  }

  @Override
  public void inject(StreetVm streetVm) {
    injectStreetVm(streetVm);
  }

  @Override
  public void inject(WarehousePostOfficeVm warehousePostOfficeVm) {
    injectWarehousePostOfficeVm(warehousePostOfficeVm);
  }

  @Override
  public void inject(CreateEwVm createEwVm) {
    injectCreateEwVm(createEwVm);
  }

  @Override
  public void inject(SenderRecipientVm senderRecipientVm) {
    injectSenderRecipientVm(senderRecipientVm);
  }

  /**
   * Writes the api straight into the activity field through the static helper. This is the same
   * step TestMainActivity_MembersInjector.injectMembers performs with its own provider.
   */
  private TestMainActivity injectTestMainActivity(TestMainActivity instance) {
    TestMainActivity_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    return instance;
  }

  /**
   * Only the api is injected, through the BaseCreateEwVm injector helper.
   */
  private CounterPartyVm injectCounterPartyVm(CounterPartyVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    return instance;
  }

  /**
   * Gets the api through the BaseCreateEwVm helper and also the asset manager; NameVm is the only
   * target here that receives one.
   */
  private NameVm injectNameVm(NameVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    NameVm_MembersInjector.injectAssetManager(instance, provideAssetManagerProvider.get());
    return instance;
  }

  private CityVm injectCityVm(CityVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    return instance;
  }

  private StreetVm injectStreetVm(StreetVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    return instance;
  }

  /**
   * Besides the base api, sets the api helper through the WarehousePostOfficeVm injector.
   */
  private WarehousePostOfficeVm injectWarehousePostOfficeVm(WarehousePostOfficeVm instance) {
    BaseCreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    WarehousePostOfficeVm_MembersInjector.injectApiHelper(instance, provideCreateEwApiHelperProvider.get());
    return instance;
  }

  /**
   * CreateEwVm takes both values through its own injector rather than the BaseCreateEwVm one.
   */
  private CreateEwVm injectCreateEwVm(CreateEwVm instance) {
    CreateEwVm_MembersInjector.injectApi(instance, provideCreateEwApiProvider.get());
    CreateEwVm_MembersInjector.injectApiHelper(instance, provideCreateEwApiHelperProvider.get());
    return instance;
  }

  /**
   * Only the api helper is set here, and the api provider is not read.
   */
  private SenderRecipientVm injectSenderRecipientVm(SenderRecipientVm instance) {
    SenderRecipientVm_MembersInjector.injectApiHelper(instance, provideCreateEwApiHelperProvider.get());
    return instance;
  }

  /**
   * A fresh builder holds no module, and build() fails until networkModule has been called.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder networkModule(NetworkModule networkModule) {
      // Passing null throws NullPointerException at once rather than at build time.
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public DiComponent build() {
      // Throws IllegalStateException naming NetworkModule when networkModule was never set.
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new DaggerDiComponent(networkModule);
    }
  }
}
