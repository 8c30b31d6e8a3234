/*
 * Builds the dependency graph for the events screens and services and pushes its objects into
 * them. A Builder collects three modules and a required AppComponent, and the constructor runs
 * initialize once to create memoizing providers. The public inject overloads then hand those
 * shared objects to presenters, view models, dialogs, fragments and services. Repositories and
 * data sources made by the modules are wrapped with DoubleCheck, so each target injected through
 * one component instance gets the same object per type, created on first use. Context, Retrofit
 * and SharedPreferences come from the AppComponent and are null-checked each time they are
 * fetched, while EReceiptHelper is requested from EventsModule again for each target.
 */
package np.ua.awis_mobile.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.DbModule_ProvideDbRepositoryFactory;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.di.module.EventsModule_ProvideCommonRepositoryFactory;
import np.ua.awis_mobile.di.module.EventsModule_ProvideContentServiceFactory;
import np.ua.awis_mobile.di.module.EventsModule_ProvideEReceiptHelperFactory;
import np.ua.awis_mobile.di.module.EventsModule_ProvideNameMiddlenameDataSourceFactory;
import np.ua.awis_mobile.di.module.RepositoryModule;
import np.ua.awis_mobile.di.module.RepositoryModule_ProvideCourierCallDataSourceFactory;
import np.ua.awis_mobile.di.module.RepositoryModule_ProvideProblemSyncDataSourceFactory;
import np.ua.awis_mobile.di.module.RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory;
import np.ua.awis_mobile.mvp.cash_stats.StatsPresenter;
import np.ua.awis_mobile.mvp.cash_stats.StatsPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.ew_create.dialogs.BaseEwCreateDialogFragment;
import np.ua.awis_mobile.mvp.ew_create.dialogs.BaseEwCreateDialogFragment_MembersInjector;
import np.ua.awis_mobile.mvp.intro.IntroPresenter;
import np.ua.awis_mobile.mvp.intro.IntroPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.list_created_en.ListCreatedViewModel;
import np.ua.awis_mobile.mvp.list_created_en.ListCreatedViewModel_MembersInjector;
import np.ua.awis_mobile.mvp.marking.LoadMarkingPresenter;
import np.ua.awis_mobile.mvp.marking.LoadMarkingPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameVm;
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameVm_MembersInjector;
import np.ua.awis_mobile.mvp.np_validate.MposVm;
import np.ua.awis_mobile.mvp.np_validate.MposVm_MembersInjector;
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm;
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm_MembersInjector;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentVm;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentVm_MembersInjector;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm_MembersInjector;
import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginVm;
import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginVm_MembersInjector;
import np.ua.awis_mobile.mvp.payment_operation_details.PaymentOperationPresenter;
import np.ua.awis_mobile.mvp.postomat.PostomatVm;
import np.ua.awis_mobile.mvp.postomat.PostomatVm_MembersInjector;
import np.ua.awis_mobile.mvp.rating.RatingPresenter;
import np.ua.awis_mobile.mvp.rating.RatingPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressPresenter;
import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.helper.EReceiptHelper;
import np.ua.awis_mobile.mvp.route.main.RoutePresenter;
import np.ua.awis_mobile.mvp.route.main.RoutePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.task_details.RecipientDataDetailsPresenter;
import np.ua.awis_mobile.mvp.route.task_details.RecipientDataDetailsPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsPresenter;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsPresenter_MembersInjector;
import np.ua.awis_mobile.mvp.route.task_details.backward_delivery.BackwardDeliveryInfoVm;
import np.ua.awis_mobile.mvp.route.task_details.backward_delivery.BackwardDeliveryInfoVm_MembersInjector;
import np.ua.awis_mobile.mvp.scan_ew_cost.ScanWithCostPresenter;
import np.ua.awis_mobile.mvp.settings.SettingsVm;
import np.ua.awis_mobile.mvp.settings.SettingsVm_MembersInjector;
import np.ua.awis_mobile.mvp.signature.SignaturePresenter;
import np.ua.awis_mobile.mvp.signature.SignaturePresenter_MembersInjector;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebViewModel;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebViewModel_MembersInjector;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.api.ContentService;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;
import np.ua.awis_mobile.storage.db.CourierCallDataSource;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.db.ProblemSyncDataSource;
import np.ua.awis_mobile.storage.db.TaskRequestForTransportationRepository;
import np.ua.awis_mobile.sync.CallsSyncService;
import np.ua.awis_mobile.sync.CallsSyncService_MembersInjector;
import np.ua.awis_mobile.sync.UpdateReasonsService;
import np.ua.awis_mobile.sync.UpdateReasonsService_MembersInjector;
import np.ua.awis_mobile.sync.UpdateTaskPatternsService;
import np.ua.awis_mobile.sync.UpdateTaskPatternsService_MembersInjector;
import np.ua.awis_mobile.sync.UpdateTmsService;
import np.ua.awis_mobile.sync.UpdateTmsService_MembersInjector;
import np.ua.awis_mobile.ui.close.ClosePresenter;
import np.ua.awis_mobile.ui.close.ClosePresenter_MembersInjector;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter_MembersInjector;
import np.ua.awis_mobile.ui.create_address.CreateAddressPresenter;
import np.ua.awis_mobile.ui.create_address.CreateAddressPresenter_MembersInjector;
import np.ua.awis_mobile.ui.dialog.AddressDetailsDialog;
import np.ua.awis_mobile.ui.dialog.AddressDetailsDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.AddressDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.BuildingDetailsDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDetailsDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.BuildingDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.StreetsDialog;
import np.ua.awis_mobile.ui.dialog.StreetsDialog_MembersInjector;
import np.ua.awis_mobile.ui.dialog.login.LoginPresenter;
import np.ua.awis_mobile.ui.dialog.login.LoginPresenter_MembersInjector;
import np.ua.awis_mobile.ui.expresswaybill.ExpressWaybillPresenter;
import np.ua.awis_mobile.ui.expresswaybill.ExpressWaybillPresenter_MembersInjector;
import np.ua.awis_mobile.ui.fragment.CalculateDeliveryFragment;
import np.ua.awis_mobile.ui.fragment.CalculateDeliveryFragment_MembersInjector;
import np.ua.awis_mobile.ui.fragment.TaskPatternDetailFragment;
import np.ua.awis_mobile.ui.fragment.TaskPatternDetailFragment_MembersInjector;
import np.ua.awis_mobile.ui.payment_details.PaymentDetailsPresenter;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter_MembersInjector;
import np.ua.awis_mobile.ui.scan_ew.ScanView;
import np.ua.awis_mobile.ui.scan_loyalty_card.ScanLoyaltyCardPresenter;
import np.ua.awis_mobile.util.calls.CallsService;
import np.ua.awis_mobile.util.calls.CallsService_MembersInjector;

import retrofit2.Retrofit;

/**
 * Holds one memoized provider per module-built type plus the parent AppComponent. Two instances of
 * this class keep separate providers, so objects made by the modules are shared only among targets
 * injected through the same instance.
 */
public final class DaggerEventsComponent implements EventsComponent {
  /**
   * Set inside the first assignment of initialize and then reused by the four data-source
   * providers below it, so those all build from the same Context source.
   */
  private Provider<Context> contextProvider;
  /**
   * Assigned while building the content-service provider and read nowhere else in this class; it
   * delegates to AppComponent.retrofit() on every get().
   */
  private Provider<Retrofit> retrofitProvider;
  /**
   * Assigned while building the common-repository provider; the inject methods instead call
   * appComponent.preferences() directly for the SharedPreferences they hand out.
   */
  private Provider<SharedPreferences> preferencesProvider;
  /**
   * Memoized ContentService built by EventsModule from Retrofit; its only consumer here is the
   * common-repository provider.
   */
  private Provider<ContentService> provideContentServiceProvider;
  /**
   * Memoized CommonRepository, the most widely injected object in this component; it is built from
   * the ContentService provider and SharedPreferences, so its first get() also triggers the first
   * ContentService get().
   */
  private Provider<CommonRepository> provideCommonRepositoryProvider;
  /**
   * Memoized DataBaseRepository built by DbModule from the Context; returned by dbProvider() and
   * injected into route, stats, sync, signature and payment targets.
   */
  private Provider<DataBaseRepository> provideDbRepositoryProvider;
  private Provider<ProblemSyncDataSource> provideProblemSyncDataSourceProvider;
  /**
   * Memoized data source built by RepositoryModule from the Context; only the route-base
   * injections read it.
   */
  private Provider<TaskRequestForTransportationRepository>
      provideTaskRequestForTransportationRepositoryDataSourceProvider;
  /**
   * Memoized data source built by EventsModule from the Context; injected into the TMS update
   * service, the close presenter and the EW create presenter.
   */
  private Provider<NameMiddlenameDataSource> provideNameMiddlenameDataSourceProvider;
  /**
   * Memoized data source built by RepositoryModule from the Context; shared between CallsService
   * and CallsSyncService, so both work on the same object.
   */
  private Provider<CourierCallDataSource> provideCourierCallDataSourceProvider;
  /**
   * Kept so getEReceiptHelper can call the module after construction; the other modules are needed
   * only while initialize builds providers and are not stored.
   */
  private final EventsModule eventsModule;
  /**
   * Kept for fetching preferences and the bus directly inside the inject methods; the inner
   * providers hold their own reference to the same object.
   */
  private final AppComponent appComponent;

  /**
   * Only Builder.build calls this, and it passes non-null modules and a non-null AppComponent, so
   * initialize never sees a null argument.
   */
  private DaggerEventsComponent(
      EventsModule eventsModuleParam,
      DbModule dbModuleParam,
      RepositoryModule repositoryModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.eventsModule = eventsModuleParam;
    // The fields must be assigned before initialize runs, because getEReceiptHelper and the inject
    // methods read them later; initialize itself uses only its parameters.
    initialize(eventsModuleParam, dbModuleParam, repositoryModuleParam, appComponentParam);
  }

  /**
   * Entry point for creating a component: set the AppComponent (required) and any modules to
   * override, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not wrapped in DoubleCheck, so each call asks EventsModule for a helper again, passing the
   * memoized CommonRepository; a route presenter and a login presenter therefore each receive the
   * helper from a separate module call.
   */
  private EReceiptHelper getEReceiptHelper() {
    return EventsModule_ProvideEReceiptHelperFactory.provideEReceiptHelper(
      eventsModule, provideCommonRepositoryProvider.get());
  }

  /**
   * Runs once from the constructor. The order of the assignments matters: contextProvider is
   * created inside the first statement and read by the last four, and
   * provideContentServiceProvider must be set before it is passed to the common-repository
   * factory, or that factory would receive null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final EventsModule eventsModuleParam,
      final DbModule dbModuleParam,
      final RepositoryModule repositoryModuleParam,
      final AppComponent appComponentParam) {
    // DoubleCheck makes the DbModule provide method run at most once, on the first get(), and
    // returns that same repository afterwards; the ContextProvider is created and stored in the
    // same expression.
    this.provideDbRepositoryProvider =
        DoubleCheck.provider(
          DbModule_ProvideDbRepositoryFactory.create(
              dbModuleParam, this.contextProvider = new ContextProvider(appComponentParam)));
    // Retrofit is not fetched here; RetrofitProvider calls the AppComponent only when the
    // ContentService is first built.
    this.provideContentServiceProvider =
        DoubleCheck.provider(
          EventsModule_ProvideContentServiceFactory.create(
            eventsModuleParam, this.retrofitProvider = new RetrofitProvider(appComponentParam)));
    // Passes the already-wrapped ContentService provider, so the repository and any direct user of
    // the service would share one ContentService instance.
    this.provideCommonRepositoryProvider =
        DoubleCheck.provider(
          EventsModule_ProvideCommonRepositoryFactory.create(
            eventsModuleParam,
            provideContentServiceProvider,
            this.preferencesProvider = new PreferencesProvider(appComponentParam)));
    // Reuses the contextProvider field assigned in the first statement of this method; moving this
    // above that statement would pass null to the factory.
    this.provideProblemSyncDataSourceProvider =
        DoubleCheck.provider(
        RepositoryModule_ProvideProblemSyncDataSourceFactory.create(
                repositoryModuleParam, this.contextProvider));
    // Same pattern as above: lazily built once, from the shared Context provider.
    this.provideTaskRequestForTransportationRepositoryDataSourceProvider =
        DoubleCheck.provider(
                RepositoryModule_ProvideTaskRequestForTransportationRepositoryDataSourceFactory.create(
                repositoryModuleParam, this.contextProvider));
    // Built by EventsModule rather than RepositoryModule, but from the same Context provider and
    // memoized the same way.
    this.provideNameMiddlenameDataSourceProvider =
        DoubleCheck.provider(
                EventsModule_ProvideNameMiddlenameDataSourceFactory.create(
                eventsModuleParam, this.contextProvider));
    // Last provider set up; nothing else in initialize depends on it.
    this.provideCourierCallDataSourceProvider =
        DoubleCheck.provider(
                RepositoryModule_ProvideCourierCallDataSourceFactory.create(
                repositoryModuleParam, this.contextProvider));
  }

  /**
   * Exposes the memoized repository, so callers get the same object that the inject methods pass
   * to their targets; the first call may build it.
   */
  @Override
  public DataBaseRepository dbProvider() {
    return provideDbRepositoryProvider.get();
  }

  @Override
  public void inject(PaymentOperationPresenter target) {
  }

  @Override
  public void inject(PaymentDetailsPresenter target) {
  }

  /**
   * Most overloads below only forward to a private helper that sets fields on the target; the
   * helper's return value is not used.
   */
  @Override
  public void inject(LoginPresenter target) {
    injectLoginPresenter(target);
  }

  @Override
  public void inject(RoutePresenter target) {
    injectRoutePresenter(target);
  }

  @Override
  public void inject(ScanWithCostPresenter target) {
    injectScanWithCostPresenter(target);
  }

  @Override
  public void inject(StatsPresenter target) {
    injectStatsPresenter(target);
  }

  @Override
  public void inject(UpdateTmsService target) {
    injectUpdateTmsService(target);
  }

  @Override
  public void inject(UpdateReasonsService target) {
    injectUpdateReasonsService(target);
  }

  @Override
  public void inject(UpdateTaskPatternsService target) {
    injectUpdateTaskPatternsService(target);
  }

  @Override
  public void inject(CallsService target)
  {
    injectCallsService(target);
  }

  @Override
  public void inject(CallsSyncService target)
  {
    injectCallsSyncService(target);
  }

  @Override
  public void inject(DetailToAddressPresenter target) {
    injectDetailToAddressPresenter(target);
  }

  @Override
  public void inject(TaskDetailsPresenter target) {
    injectTaskDetailsPresenter(target);
  }

  /**
   * The parameter type is ScanPresenter<ScanView>, so a ScanPresenter with another type argument
   * does not match this overload.
   */
  @Override
  public void inject(ScanPresenter<ScanView> target) {
    injectScanPresenter(target);
  }

  @Override
  public void inject(ClosePresenter target) {
    injectClosePresenter(target);
  }

  @Override
  public void inject(CreateCounterPartyPresenter target) {
    injectCreateCounterPartyPresenter(target);
  }

  @Override
  public void inject(ScanLoyaltyCardPresenter target) {
    injectScanLoyaltyCardPresenter(target);
  }

  @Override
  public void inject(IntroPresenter target) {
    injectIntroPresenter(target);
  }

  @Override
  public void inject(RatingPresenter target) {
    injectRatingPresenter(target);
  }

  @Override
  public void inject(CityDialog target) {
    injectCityDialog(target);
  }

  @Override
  public void inject(CounterpartyDialog target) {
    injectCounterpartyDialog(target);
  }

  @Override
  public void inject(AddressDetailsDialog target) {
    injectAddressDetailsDialog(target);
  }

  @Override
  public void inject(AddressDialog target) {
    injectAddressDialog(target);
  }

  @Override
  public void inject(StreetsDialog target) {
    injectStreetsDialog(target);
  }

  @Override
  public void inject(BuildingDialog target) {
    injectBuildingDialog(target);
  }

  @Override
  public void inject(BuildingDetailsDialog target) {
    injectBuildingDetailsDialog(target);
  }

  @Override
  public void inject(CalculateDeliveryFragment target) {
    injectCalculateDeliveryFragment(target);
  }

  @Override
  public void inject(BaseEwCreateDialogFragment target) {
    injectBaseEwCreateDialogFragment(target);
  }

  @Override
  public void inject(LoadMarkingPresenter target) {
    injectLoadMarkingPresenter(target);
  }

  @Override
  public void inject(EwCreatePresenter target) {
    injectEwCreatePresenter(target);
  }

  @Override
  public void inject(SignaturePresenter target) {
    injectSignaturePresenter(target);
  }

  @Override
  public void inject(BackwardDeliveryInfoVm target) {
    injectBackwardDeliveryInfoVm(target);
  }

  @Override
  public void inject(ValidatePhotosVm target) {
    injectValidatePhotosVm(target);
  }

  @Override
  public void inject(SettingsVm target) {
    injectSettingsVm(target);
  }

  @Override
  public void inject(TaskPatternDetailFragment target) {
    injectTaskPatternDetailFragment(target);
  }

  @Override
  public void inject(CreateAddressPresenter target) {
    injectCreateAddressPresenter(target);
  }

  @Override
  public void inject(ExpressWaybillPresenter target) {
    injectExpressWaybillPresenter(target);
  }

  @Override
  public void inject(RecipientDataDetailsPresenter target) {
    injectRecipientDataDetailsPresenter(target);
  }

  @Override
  public void inject(AwisWebViewModel target) {
    injectAwisWebViewModel(target);
  }

  @Override
  public void inject(ListCreatedViewModel target) {
    injectListCreatedViewModel(target);
  }

  @Override
  public void inject(PaymentNovaPayVm target) {
    injectPaymentNovaPayVm(target);
  }

  @Override
  public void inject(ValidateDocumentVm target) {
    injectValidateDocumentVm(target);
  }

  @Override
  public void inject(NovaPayPaymentFrameVm target) {
    injectNovaPayPaymentFrameVm(target);
  }

  @Override
  public void inject(MposVm target) {
    injectMposVm(target);
  }

  @Override
  public void inject(PostomatVm target) {
    injectPostomatVm(target);
  }

  @Override
  public void inject(OAuthLoginVm target) {
    injectOAuthLoginVm(target);
  }

  /**
   * Sets three fields in turn; the preferences call throws NullPointerException with the given
   * message if the AppComponent returns null.
   */
  private LoginPresenter injectLoginPresenter(LoginPresenter instance) {
    LoginPresenter_MembersInjector.injectMSharedPreferences(
        instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    // The first get() on this provider in the component's life builds the ContentService and the
    // repository; later calls return the cached repository.
    LoginPresenter_MembersInjector.injectMClientProvider(
        instance, provideCommonRepositoryProvider.get());
    // Receives a helper from a fresh module call, not one shared with other targets.
    LoginPresenter_MembersInjector.injectMEReceiptHelper(instance, getEReceiptHelper());
    return instance;
  }

  /**
   * Fields declared in RouteBasePresenter are set first, then those declared in RoutePresenter;
   * several of them receive the same object twice, e.g. the problem-sync data source goes into
   * both the base field and the subclass field and, coming from one memoized provider, is the same
   * instance in both.
   */
  private RoutePresenter injectRoutePresenter(RoutePresenter instance) {
    RouteBasePresenter_MembersInjector.injectMDbProvider(
        instance, provideDbRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectMDataProvider(
        instance, provideCommonRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(
        instance, provideProblemSyncDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(
        instance, provideTaskRequestForTransportationRepositoryDataSourceProvider.get());
    // Preferences are fetched from the AppComponent on each use rather than from a cached
    // provider, so a non-null result is checked every time.
    RouteBasePresenter_MembersInjector.injectMSharedPreferences(
        instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    // The last base-class field; after this line the subclass's own fields follow.
    RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, getEReceiptHelper());
    // Same repository object as the base-class field set a few lines above, since both come from
    // provideDbRepositoryProvider.
    RoutePresenter_MembersInjector.injectMDataBaseRepository(
        instance, provideDbRepositoryProvider.get());
    RoutePresenter_MembersInjector.injectMCommonRepository(
        instance, provideCommonRepositoryProvider.get());
    RoutePresenter_MembersInjector.injectMPreferences(
        instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    // The bus is also read directly from the AppComponent and must be non-null, or
    // NullPointerException stops the injection midway with earlier fields already set.
    RoutePresenter_MembersInjector.injectMBus(
        instance, Preconditions.checkNotNull(
            appComponent.bus(),
            "Cannot return null from a non-@Nullable component method"));
    // Same memoized instance as the base-class field assigned above.
    RoutePresenter_MembersInjector.injectMProblemSyncDataSource(
        instance, provideProblemSyncDataSourceProvider.get());
    return instance;
  }

  /**
   * Goes through ScanPresenter's injector, and the single field it sets is the CommonRepository.
   */
  private ScanWithCostPresenter injectScanWithCostPresenter(ScanWithCostPresenter instance) {
    ScanPresenter_MembersInjector.injectMProvider(
        instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Receives the same database and common repository objects as the route presenters injected
   * through this component.
   */
  private StatsPresenter injectStatsPresenter(StatsPresenter instance) {
    StatsPresenter_MembersInjector.injectMDbProvider(
        instance, provideDbRepositoryProvider.get());
    StatsPresenter_MembersInjector.injectMCommonRepository(
        instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets six fields in order; a null bus or null preferences from the AppComponent throws
   * NullPointerException after the fields before it have already been set.
   */
  private UpdateTmsService injectUpdateTmsService(UpdateTmsService instance) {
    UpdateTmsService_MembersInjector.injectNameMiddlenameDataSource(
      instance, provideNameMiddlenameDataSourceProvider.get());
    // The bus comes straight from the AppComponent, not from a provider field of this class.
    UpdateTmsService_MembersInjector.injectMBus(instance, Preconditions.checkNotNull(
            appComponent.bus(),
            "Cannot return null from a non-@Nullable component method"));
    UpdateTmsService_MembersInjector.injectMDbProvider(instance, provideDbRepositoryProvider.get());
    UpdateTmsService_MembersInjector.injectMClientProvider(instance, provideCommonRepositoryProvider.get());
    UpdateTmsService_MembersInjector.injectMSharedPreference(instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    UpdateTmsService_MembersInjector.injectMProblemSyncDataSource(instance, provideProblemSyncDataSourceProvider.get());
    return instance;
  }

  /**
   * Same repository objects as the other targets; the preferences field is checked for null like
   * the others.
   */
  private UpdateReasonsService injectUpdateReasonsService(UpdateReasonsService instance) {
    UpdateReasonsService_MembersInjector.injectMDbProvider(instance, provideDbRepositoryProvider.get());
    UpdateReasonsService_MembersInjector.injectMClientProvider(instance, provideCommonRepositoryProvider.get());
    UpdateReasonsService_MembersInjector.injectMSp(instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Needs only the CommonRepository; the first get() may build the ContentService and repository
   * if no earlier target has.
   */
  private UpdateTaskPatternsService injectUpdateTaskPatternsService(UpdateTaskPatternsService instance) {
    UpdateTaskPatternsService_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Shares the courier-call data source with CallsSyncService, since both read the same memoized
   * provider.
   */
  private CallsService injectCallsService(CallsService instance)
  {
    CallsService_MembersInjector.injectCourierCallDataSource(instance, provideCourierCallDataSourceProvider.get());
    CallsService_MembersInjector.injectDataBaseRepository(instance, provideDbRepositoryProvider.get());
    return instance;
  }

  /**
   * Courier-call data source, common repository and preferences; the first two are the cached
   * objects of this component.
   */
  private CallsSyncService injectCallsSyncService(CallsSyncService instance)
  {
    CallsSyncService_MembersInjector.injectMDataSource(instance, provideCourierCallDataSourceProvider.get());
    CallsSyncService_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    CallsSyncService_MembersInjector.injectMSharedPreferences(instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Sets only the fields declared in RouteBasePresenter, the same five-plus-helper sequence used
   * for the route and task-details presenters.
   */
  private DetailToAddressPresenter injectDetailToAddressPresenter(DetailToAddressPresenter instance) {
    RouteBasePresenter_MembersInjector.injectMDbProvider(
            instance, provideDbRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectMDataProvider(
            instance, provideCommonRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(
            instance, provideProblemSyncDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(
            instance, provideTaskRequestForTransportationRepositoryDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectMSharedPreferences(
            instance, Preconditions.checkNotNull(
                    appComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, getEReceiptHelper());
    return instance;
  }

  /**
   * Same base-class sequence as the route presenter, then one field of its own.
   */
  private TaskDetailsPresenter injectTaskDetailsPresenter(TaskDetailsPresenter instance) {
    RouteBasePresenter_MembersInjector.injectMDbProvider(
            instance, provideDbRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectMDataProvider(
            instance, provideCommonRepositoryProvider.get());
    RouteBasePresenter_MembersInjector.injectProblemSyncDataSource(
            instance, provideProblemSyncDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectRequestForTransportationDataSource(
            instance, provideTaskRequestForTransportationRepositoryDataSourceProvider.get());
    RouteBasePresenter_MembersInjector.injectMSharedPreferences(
            instance, Preconditions.checkNotNull(
                    appComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    RouteBasePresenter_MembersInjector.injectMEReceiptHelper(instance, getEReceiptHelper());
    // A second SharedPreferences field, filled by a separate AppComponent call after the
    // base-class preferences field.
    TaskDetailsPresenter_MembersInjector.injectMSp(instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same single field as ScanWithCostPresenter and ScanLoyaltyCardPresenter, all set through
   * ScanPresenter's injector.
   */
  private ScanPresenter<ScanView> injectScanPresenter(ScanPresenter<ScanView> instance) {
    ScanPresenter_MembersInjector.injectMProvider(
            instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Receives the name data source also shared with UpdateTmsService and EwCreatePresenter.
   */
  private ClosePresenter injectClosePresenter(ClosePresenter instance) {
    ClosePresenter_MembersInjector.injectNameMiddlenameDataSource(
      instance, provideNameMiddlenameDataSourceProvider.get());
    ClosePresenter_MembersInjector.injectMCommonRepository(
      instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private CreateCounterPartyPresenter injectCreateCounterPartyPresenter(CreateCounterPartyPresenter instance) {
    CreateCounterPartyPresenter_MembersInjector.injectMClientProvider(
      instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Uses ScanPresenter's injector, so only the ScanPresenter-declared repository field is set.
   */
  private ScanLoyaltyCardPresenter injectScanLoyaltyCardPresenter(ScanLoyaltyCardPresenter instance) {
    ScanPresenter_MembersInjector.injectMProvider(
            instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Needs only SharedPreferences, so this injection never builds any module-provided object.
   */
  private IntroPresenter injectIntroPresenter(IntroPresenter instance) {
    IntroPresenter_MembersInjector.injectMSharedPreferences(
      instance, Preconditions.checkNotNull(
        appComponent.preferences(),
        "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private RatingPresenter injectRatingPresenter(RatingPresenter instance) {
    RatingPresenter_MembersInjector.injectMCommonRepository(
      instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Each address-picking dialog below gets only the shared CommonRepository, so all of them query
   * through one repository object.
   */
  private CityDialog injectCityDialog(CityDialog instance) {
    CityDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private CounterpartyDialog injectCounterpartyDialog(CounterpartyDialog instance) {
    CounterpartyDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private AddressDetailsDialog injectAddressDetailsDialog(AddressDetailsDialog instance) {
    AddressDetailsDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private AddressDialog injectAddressDialog(AddressDialog instance) {
    AddressDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private StreetsDialog injectStreetsDialog(StreetsDialog instance) {
    StreetsDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private BuildingDialog injectBuildingDialog(BuildingDialog instance) {
    BuildingDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  private BuildingDetailsDialog injectBuildingDetailsDialog(BuildingDetailsDialog instance) {
    BuildingDetailsDialog_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private CalculateDeliveryFragment injectCalculateDeliveryFragment (CalculateDeliveryFragment instance) {
    CalculateDeliveryFragment_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private BaseEwCreateDialogFragment injectBaseEwCreateDialogFragment (BaseEwCreateDialogFragment instance) {
    BaseEwCreateDialogFragment_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private LoadMarkingPresenter injectLoadMarkingPresenter (LoadMarkingPresenter instance) {
    LoadMarkingPresenter_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Repository first, then the name data source; both are cached objects of this component.
   */
  private EwCreatePresenter injectEwCreatePresenter(EwCreatePresenter instance) {
    EwCreatePresenter_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    EwCreatePresenter_MembersInjector.injectMNameMiddlenameDataSource(instance, provideNameMiddlenameDataSourceProvider.get());
    return instance;
  }

  /**
   * Common repository, database repository and preferences, set in that order.
   */
  private SignaturePresenter injectSignaturePresenter(SignaturePresenter instance) {
    SignaturePresenter_MembersInjector.injectMCommonRepository(instance, provideCommonRepositoryProvider.get());
    SignaturePresenter_MembersInjector.injectMDb(instance, provideDbRepositoryProvider.get());
    SignaturePresenter_MembersInjector.injectMSharedPreferences(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Field names differ from the other targets but receive the same cached common and database
   * repositories.
   */
  private BackwardDeliveryInfoVm injectBackwardDeliveryInfoVm(BackwardDeliveryInfoVm instance) {
    BackwardDeliveryInfoVm_MembersInjector.injectApi(instance, provideCommonRepositoryProvider.get());
    BackwardDeliveryInfoVm_MembersInjector.injectDb(instance, provideDbRepositoryProvider.get());
    return instance;
  }

  /**
   * Repository plus SharedPreferences, the latter null-checked on fetch.
   */
  private ValidatePhotosVm injectValidatePhotosVm(ValidatePhotosVm instance) {
    ValidatePhotosVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    ValidatePhotosVm_MembersInjector.injectSp(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same two fields as ValidatePhotosVm, also taken from the shared repository and the
   * AppComponent.
   */
  private SettingsVm injectSettingsVm(SettingsVm instance) {
    SettingsVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    SettingsVm_MembersInjector.injectSp(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Single-field injection; the target is named fragment here but handled like the others.
   */
  private TaskPatternDetailFragment injectTaskPatternDetailFragment(TaskPatternDetailFragment fragment) {
    TaskPatternDetailFragment_MembersInjector.injectMClientProvider(
      fragment, provideCommonRepositoryProvider.get());
    return fragment;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private CreateAddressPresenter injectCreateAddressPresenter(CreateAddressPresenter instance) {
    CreateAddressPresenter_MembersInjector.injectMClientProvider(
      instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private ExpressWaybillPresenter injectExpressWaybillPresenter(ExpressWaybillPresenter instance) {
    ExpressWaybillPresenter_MembersInjector.injectMClientProvider(
      instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * The problem-sync data source here is the same object the route presenters receive.
   */
  private RecipientDataDetailsPresenter injectRecipientDataDetailsPresenter(RecipientDataDetailsPresenter instance) {
    RecipientDataDetailsPresenter_MembersInjector.injectMProblemSyncDataSource(
            instance, provideProblemSyncDataSourceProvider.get());
    RecipientDataDetailsPresenter_MembersInjector.injectMCommonRepository(
            instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Preferences are set before the repository, so a null preferences result leaves the repository
   * field unset.
   */
  private AwisWebViewModel injectAwisWebViewModel(AwisWebViewModel instance) {
    AwisWebViewModel_MembersInjector.injectSpUtils(instance, Preconditions.checkNotNull(
            appComponent.preferences(),
            "Cannot return null from a non-@Nullable component method"));
    AwisWebViewModel_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Common and database repositories, both from this component's memoized providers.
   */
  private ListCreatedViewModel injectListCreatedViewModel(ListCreatedViewModel instance) {
    ListCreatedViewModel_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    ListCreatedViewModel_MembersInjector.injectDbRepository(instance, provideDbRepositoryProvider.get());
    return instance;
  }

  /**
   * Same pair of repositories as ListCreatedViewModel.
   */
  private PaymentNovaPayVm injectPaymentNovaPayVm(PaymentNovaPayVm instance) {
    PaymentNovaPayVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    PaymentNovaPayVm_MembersInjector.injectDbRepository(instance, provideDbRepositoryProvider.get());
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private ValidateDocumentVm injectValidateDocumentVm(ValidateDocumentVm instance) {
    ValidateDocumentVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Repository first, then null-checked preferences.
   */
  private NovaPayPaymentFrameVm injectNovaPayPaymentFrameVm(NovaPayPaymentFrameVm instance) {
    NovaPayPaymentFrameVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    NovaPayPaymentFrameVm_MembersInjector.injectSp(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Three fields: common repository, database repository and preferences.
   */
  private MposVm injectMposVm(MposVm instance) {
    MposVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    MposVm_MembersInjector.injectDbRepository(instance, provideDbRepositoryProvider.get());
    MposVm_MembersInjector.injectSp(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Single-field injection of the shared CommonRepository.
   */
  private PostomatVm injectPostomatVm(PostomatVm instance) {
    PostomatVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    return instance;
  }

  /**
   * Repository first, then null-checked preferences.
   */
  private OAuthLoginVm injectOAuthLoginVm(OAuthLoginVm instance) {
    OAuthLoginVm_MembersInjector.injectCommonRepository(instance, provideCommonRepositoryProvider.get());
    OAuthLoginVm_MembersInjector.injectSharedPreferences(instance, Preconditions.checkNotNull(
      appComponent.preferences(),
      "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Adapts the AppComponent's Retrofit accessor to a Provider without caching; memoization happens
   * only in the DoubleCheck wrapper around the ContentService factory.
   */
  private static class RetrofitProvider implements Provider<Retrofit> {
    private final AppComponent appComponent;

    RetrofitProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Calls the AppComponent on every get(); a null result throws NullPointerException carrying
     * the message instead of passing null on.
     */
    @Override
    public Retrofit get() {
      return Preconditions.checkNotNull(
          appComponent.retrofit(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Delegating provider for SharedPreferences, used only as input to the common-repository
   * factory.
   */
  private static class PreferencesProvider implements Provider<SharedPreferences> {
    private final AppComponent appComponent;

    PreferencesProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Each call fetches again and rejects null with NullPointerException.
     */
    @Override
    public SharedPreferences get() {
      return Preconditions.checkNotNull(
          appComponent.preferences(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Delegating provider for Context shared by the database and data-source factories.
   */
  private static class ContextProvider implements Provider<Context> {
    private final AppComponent appComponent;

    ContextProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Fetches the Context on every call; since the factories using it are memoized, in practice it
     * is read once per memoized type.
     */
    @Override
    public Context get() {
      return Preconditions.checkNotNull(
          appComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Collects the inputs for one component; the modules are optional and the AppComponent is
   * required.
   */
  public static final class Builder {
    private EventsModule eventsModule;
    private DbModule dbModule;
    private RepositoryModule repositoryModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Fills in default modules, checks the AppComponent, then constructs the component. Because
     * the defaults are stored in the fields, calling build() twice gives two components that share
     * the same module objects but not the memoized providers.
     */
    public EventsComponent build() {
      // A module left unset gets a default instance with its no-argument constructor; one passed
      // to eventsModule(...) is used as given.
      if (eventsModule == null) {
        this.eventsModule = new EventsModule();
      }
      if (dbModule == null) {
        this.dbModule = new DbModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      // Throws IllegalStateException naming AppComponent if appComponent(...) was never called,
      // since context, Retrofit, preferences and the bus all come from it.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      // Every argument is non-null here, because the defaults were filled in and the AppComponent
      // was checked.
      return new DaggerEventsComponent(eventsModule, dbModule, repositoryModule, appComponent);
    }

    /**
     * Rejects null with NullPointerException instead of waiting for build() to replace it with a
     * default.
     */
    public Builder eventsModule(EventsModule eventsModule) {
      this.eventsModule = Preconditions.checkNotNull(eventsModule);
      return this;
    }

    /**
     * Same null rule as eventsModule; the last value set before build() wins.
     */
    public Builder dbModule(DbModule dbModule) {
      this.dbModule = Preconditions.checkNotNull(dbModule);
      return this;
    }

    /**
     * Same null rule; overriding lets a caller supply its own RepositoryModule instance.
     */
    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    /**
     * Required before build(); null is rejected here with NullPointerException, and an unset value
     * is rejected in build() with IllegalStateException.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
