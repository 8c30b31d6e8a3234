/*
 * Fragment-lifecycle Dagger component that depends on AppComponent and adds bindings from
 * EventsModule, DbModule and RepositoryModule. It exposes the database repository directly and
 * offers members-injection methods for presenters, view models, dialogs, fragments and services,
 * which fill their @Inject fields from this graph. Because AppComponent is a component dependency,
 * only what it exposes through provision methods is reachable here. An object's injected fields
 * stay null until it has been passed to inject, so the call must come before those fields are
 * read.
 */
package np.ua.awis_mobile.di.component;

import dagger.Component;

import np.ua.awis_mobile.di.Cycles;
import np.ua.awis_mobile.di.Lifecycle;
import np.ua.awis_mobile.di.module.DbModule;
import np.ua.awis_mobile.di.module.EventsModule;
import np.ua.awis_mobile.di.module.RepositoryModule;
import np.ua.awis_mobile.mvp.cash_stats.StatsPresenter;
import np.ua.awis_mobile.mvp.ew_create.EwCreatePresenter;
import np.ua.awis_mobile.mvp.ew_create.dialogs.BaseEwCreateDialogFragment;
import np.ua.awis_mobile.mvp.intro.IntroPresenter;
import np.ua.awis_mobile.mvp.list_created_en.ListCreatedViewModel;
import np.ua.awis_mobile.mvp.marking.LoadMarkingPresenter;
import np.ua.awis_mobile.mvp.novapay_frame.NovaPayPaymentFrameVm;
import np.ua.awis_mobile.mvp.np_validate.MposVm;
import np.ua.awis_mobile.mvp.np_validate.PaymentNovaPayVm;
import np.ua.awis_mobile.mvp.np_validate.validate.document.ValidateDocumentVm;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm;
import np.ua.awis_mobile.mvp.oauth.login.OAuthLoginVm;
import np.ua.awis_mobile.mvp.payment_operation_details.PaymentOperationPresenter;
import np.ua.awis_mobile.mvp.postomat.PostomatVm;
import np.ua.awis_mobile.mvp.rating.RatingPresenter;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressPresenter;
import np.ua.awis_mobile.mvp.route.main.RoutePresenter;
import np.ua.awis_mobile.mvp.route.task_details.RecipientDataDetailsPresenter;
import np.ua.awis_mobile.mvp.route.task_details.TaskDetailsPresenter;
import np.ua.awis_mobile.mvp.route.task_details.backward_delivery.BackwardDeliveryInfoVm;
import np.ua.awis_mobile.mvp.scan_ew_cost.ScanWithCostPresenter;
import np.ua.awis_mobile.mvp.settings.SettingsVm;
import np.ua.awis_mobile.mvp.signature.SignaturePresenter;
import np.ua.awis_mobile.mvp.web_fragments.AwisWebViewModel;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.sync.CallsSyncService;
import np.ua.awis_mobile.sync.UpdateReasonsService;
import np.ua.awis_mobile.sync.UpdateTaskPatternsService;
import np.ua.awis_mobile.sync.UpdateTmsService;
import np.ua.awis_mobile.ui.close.ClosePresenter;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;
import np.ua.awis_mobile.ui.create_address.CreateAddressPresenter;
import np.ua.awis_mobile.ui.dialog.AddressDetailsDialog;
import np.ua.awis_mobile.ui.dialog.AddressDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDetailsDialog;
import np.ua.awis_mobile.ui.dialog.BuildingDialog;
import np.ua.awis_mobile.ui.dialog.CityDialog;
import np.ua.awis_mobile.ui.dialog.CounterpartyDialog;
import np.ua.awis_mobile.ui.dialog.StreetsDialog;
import np.ua.awis_mobile.ui.dialog.login.LoginPresenter;
import np.ua.awis_mobile.ui.expresswaybill.ExpressWaybillPresenter;
import np.ua.awis_mobile.ui.fragment.CalculateDeliveryFragment;
import np.ua.awis_mobile.ui.fragment.TaskPatternDetailFragment;
import np.ua.awis_mobile.ui.payment_details.PaymentDetailsPresenter;
import np.ua.awis_mobile.ui.scan_ew.ScanPresenter;
import np.ua.awis_mobile.ui.scan_ew.ScanView;
import np.ua.awis_mobile.ui.scan_loyalty_card.ScanLoyaltyCardPresenter;
import np.ua.awis_mobile.util.calls.CallsService;

/**
 * Bindings scoped with this annotation are cached once per EventsComponent instance; unscoped
 * bindings are created anew on each request.
 */
@Lifecycle(Cycles.FRAGMENT)
@Component(
        dependencies = AppComponent.class,
        modules = {
                EventsModule.class,
                DbModule.class,
                RepositoryModule.class
        })
public interface EventsComponent {

    // Provision method that lets code obtain the DataBaseRepository without an inject target; it
    // is cached only if its binding is scoped.
    DataBaseRepository dbProvider();

    // Members injection follows the declared parameter type, so passing a subclass fills only the
    // fields this type and its superclasses declare. Subclasses with their own @Inject fields need
    // their own method.
    void inject(final TaskDetailsPresenter taskDetailsPresenter);

    void inject(final EwCreatePresenter ewCreatePresenter);

    void inject(final IntroPresenter introPresenter);

    void inject(final SignaturePresenter signaturePresenter);

    // Services go through the same graph as UI classes and receive the same scoped instances only
    // when injected by the same EventsComponent instance.
    void inject(final CallsSyncService callService);
    void inject(final UpdateTaskPatternsService updateTaskPatternsService);
    void inject(final UpdateReasonsService updateReasonsService);
    void inject(final RoutePresenter routePresenter);

    void inject(final RecipientDataDetailsPresenter recipientDataDetailsPresenter);

    void inject(final DetailToAddressPresenter detailToAddressPresenter);

    void inject(final PaymentOperationPresenter paymentOperationPresenter);

    void inject(final OAuthLoginVm vm);
    
    void inject(final AwisWebViewModel vm);
    
    void inject(final LoadMarkingPresenter loadMarkingPresenter);

    // Concrete dialogs passed here as the base type get only the fields declared on
    // BaseEwCreateDialogFragment and its superclasses.
    void inject(final BaseEwCreateDialogFragment dialogFragment);

    void inject(final BackwardDeliveryInfoVm backwardDeliveryInfo);

    void inject(LoginPresenter loginPresenter);

    void inject(NovaPayPaymentFrameVm novaPayPaymentFrameVm);

    void inject(CreateCounterPartyPresenter createCounterPartyPresenter);

    void inject(CreateAddressPresenter createAddressPresenter);

    void inject(CounterpartyDialog counterpartyDialog);

    void inject(StreetsDialog streetsDialog);

    void inject(BuildingDialog buildingDialog);

    void inject(AddressDialog addressDialog);

    void inject(SettingsVm vm);

    void inject(AddressDetailsDialog addressDetailsDialog);

    void inject(CityDialog cityDialog);

    void inject(BuildingDetailsDialog buildingDetailsDialog);

    void inject(CalculateDeliveryFragment calculateDeliveryFragment);

    // Declared for the exact type ScanPresenter<ScanView>, so a presenter with a different type
    // argument does not match this method at compile time.
    void inject(ScanPresenter<ScanView> scanViewScanPresenter);

    void inject(MposVm mposVm);

    void inject(PaymentNovaPayVm paymentNovaPayVm);

    void inject(RatingPresenter ratingPresenter);

    void inject(ValidatePhotosVm validatePhotosVm);

    void inject(ValidateDocumentVm validateDocumentVm);

    void inject(PostomatVm postomatVm);

    void inject(ScanWithCostPresenter scanWithCostPresenter);

    void inject(UpdateTmsService updateTmsService);

    void inject(ExpressWaybillPresenter expressWaybillPresenter);

    void inject(PaymentDetailsPresenter paymentDetailsPresenter);

    void inject(TaskPatternDetailFragment taskPatternDetailFragment);

    void inject(ScanLoyaltyCardPresenter scanLoyaltyCardPresenter);

    void inject(ListCreatedViewModel listCreatedViewModel);

    void inject(ClosePresenter closePresenter);

    void inject(StatsPresenter statsPresenter);

    // This CallsService is a different type from CallsSyncService above, so each needs its own
    // inject method.
    void inject(CallsService callService);
}
