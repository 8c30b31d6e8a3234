/*
 * Declares what a screen for filling in an express waybill must offer, on top of BaseMvpView.
 * Callers push values, lists, cost strings and visibility changes into it, open sub-screens to
 * create a counterparty, address or contact person, and hand the finished ExpressWaybillModel out
 * through sendNewCreatedExpressWayBill. The integer constants form five code sets: list targets,
 * payer, payment method, cargo type and additional service. Each set is numbered from zero and has
 * a matching @IntDef annotation that limits the parameters marked with it.
 */
package np.ua.awis_mobile.ui.expresswaybill;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import np.ua.awis_mobile.network.model.catalog.counterparty.CounterpartyByPhone;
import np.ua.awis_mobile.network.model.document.express_waybill.CargoDetail;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDeliveryItem;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.util.auto_complete_text_view.ListViewPresentation;

/**
 * View Interface for establish connection between component Expresswaybill(Activity, Presenter and Fragments)
 */

public interface ExpressWaybillView extends BaseMvpView {

    /**
     * List-target codes used by setListToView run from 0 to 11. The sender block (0–4) and the
     * recipient block (5–9) list the same fields in the same order: city, counterparty, address,
     * contact person, phone. So each recipient code is its sender code plus 5, for example sender
     * address 2 and recipient address 7.
     */
    int NAVIGATION_SENDER_CITY = 0;
    int NAVIGATION_SENDER_COUNTER_PARTY = 1;
    int NAVIGATION_SENDER_ADDRESS = 2;
    int NAVIGATION_SENDER_CONTACT_PERSON = 3;
    int NAVIGATION_SENDER_PHONE = 4;

    int NAVIGATION_RECIPIENT_CITY = 5;
    int NAVIGATION_RECIPIENT_COUNTER_PARTY = 6;
    int NAVIGATION_RECIPIENT_ADDRESS = 7;
    int NAVIGATION_RECIPIENT_CONTACT_PERSON = 8;
    int NAVIGATION_RECIPIENT_PHONE = 9;

    /**
     * These two targets have no sender or recipient pair, so they take the next free codes, 10 and
     * 11, after both blocks.
     */
    int NAVIGATION_THIRD_PARTY_COUNTER_PARTY = 10;
    int NAVIGATION_CARGO_DESCRIPTION = 11;


    int PAYER_SENDER = 0;
    int PAYER_RECIPIENT = 1;
    int PAYER_THIRD_PARTY = 2;

    /**
     * payment methods
     */
    int CASH = 0;
    int NON_CASH = 1;


    /**
     * cargo types
     */
    int CARGO_CARGO = 0;
    /**
     * Cargo type codes 0 to 5, taken by both setCargoType and showCargoDetails.
     */
    int CARGO_DOCUMENT = 1;
    int CARGO_VALUABLE_PAPERS = 2;
    int CARGO_TIRES_WHEELS = 3;
    int CARGO_PALETTS = 4;
    int CARGO_PARCEL = 5;

    /**
     * additional services
     */
    int ADDITIONAL_GET_ATTORNEY = 0;
    int ADDITIONAL_SIGN_TALON = 1;
    int ADDITIONAL_IN_HAND = 2;
    int ADDITIONAL_PALLETIZING = 3;
    int ADDITIONAL_GO_DOWN = 4;
    int ADDITIONAL_GO_UP = 5;
    int ADDITIONAL_AFTER_PAYMENT = 6;
    int ADDITIONAL_EXPEDITION = 7;
    int ADDITIONAL_EXPRESS_PALLETS = 8;
    int ADDITIONAL_LOCAL_EXPRESS = 9;
    int ADDITIONAL_SATURDAY_DELIVERY = 10;
    int ADDITIONAL_CAR_CALL = 11;
    int ADDITIONAL_INTERNATIONAL_DELIVERY = 12;

    void initView();

    /**
     * Method help realize navigation between fragment where we define sender data and recipient data
     */
    void changeFragmentFromSenderToRecipient();

    void disableElements();

    void setText(int resourceId, String text);

    /**
     * Method Reset all additional service
     */
    void hideAllAdditionalService();

    /**
     * Method Which Open a View Contractor  Fragment
     */
    void createCounterParty(Ref reSender,
                            String contractorPhone);

    /**
     * Method Which Open a View ContractorAddress  Fragment
     */
    void createAddress(Ref city,
                       Ref reSender);

    /**
     * Method Which Open a View Contractor Person Fragment
     */
    void createContactPerson();


    /**
     * Method which display/hide senderAddressFields depending on type of sender address
     */
    void setSenderAddressType(boolean hasSenderWarehouse);

    /**
     * Method which display/hide recipientAddressFields depending on type of recipient address
     */
    void setRecipientAddressType(boolean hasRecipientWarehouse);

    /**
     * Method which display/hide senderCounterPartyFields depending on type of sender counterParty
     */
    void setSenderCounterPartyType(boolean isSenderCounterParty);

    /**
     * Method which set counter party in view
     */
    void selectCounterparty(List<CounterpartyByPhone> counterpartyByPhones,
                            boolean isSender);

    <T extends ListViewPresentation> void setListToView(List<T> presentationList,
                                                        @ViewPlaceNavigation int viewPlace);

    /**
     * Shows or hides the row for one additional service. The cost arrives as a ready String, so
     * this method does no number formatting.
     */
    void showAdditionalService(@AdditionalServiceType int serviceType,
                               boolean isShow,
                               String cost);

    /**
     * Unlike the other code parameters, this int carries no annotation, so its values are not
     * checked against any code set.
     */
    void showBackwardDeliveryType(int serviceType);

    void showPayerBackwardDelivery(boolean isShow);

    /**
     * Takes a boxed Boolean, unlike the primitive flags elsewhere, so callers can pass null. How
     * null is shown is left to the implementation.
     */
    void showCheckSenderAddressWarehouse(Boolean isSenderAddressVisible);

    void showCheckRecipientAddressWarehouse(Boolean isRecipientAddressVisible);

    void setPayerThirdPartyName(String name);

    /**
     * Quantity is an int, while both weights and the declared value arrive as Strings already in
     * display form.
     */
    void setQuantity(int quantity);

    void setFactualWeight(String quantity);

    void setVolumetricWeight(String quantity);

    void setDeclaredValue(String quantity);

    void showCheckBackwardDelivery(boolean isBackwardDeliveryChecked);

    /**
     * Receives the cargo type together with the detail list that belongs to it, so the view can
     * pick the layout for that type.
     */
    void showCargoDetails(@CargoType int cargoType,
                          List<CargoDetail> cargoDetailList);

    void setPaymentMethod(@PaymentMethod int paymentMethod);

    void setCargoType(@CargoType int cargoType);

    void setBackWard(List<BackwardDeliveryItem> backwardDeliveryItems);

    void setBackWardWithDelete(List<BackwardDeliveryItem> backwardDeliveryItems);

    void setPayer(@PayerType int payerType);

    /**
     * Hands the assembled waybill model out of the view once it has been built.
     */
    void sendNewCreatedExpressWayBill(ExpressWaybillModel expressWaybillModel);

    /**
     * Source-only retention means the annotation is not kept at runtime; it serves only for checks
     * on parameters such as setListToView's viewPlace. The list must stay in step with the
     * NAVIGATION_ constants above.
     */
    @IntDef({ExpressWaybillView.NAVIGATION_SENDER_CITY,
            ExpressWaybillView.NAVIGATION_SENDER_COUNTER_PARTY,
            ExpressWaybillView.NAVIGATION_SENDER_ADDRESS,
            ExpressWaybillView.NAVIGATION_SENDER_CONTACT_PERSON,
            ExpressWaybillView.NAVIGATION_SENDER_PHONE,

            ExpressWaybillView.NAVIGATION_RECIPIENT_CITY,
            ExpressWaybillView.NAVIGATION_RECIPIENT_COUNTER_PARTY,
            ExpressWaybillView.NAVIGATION_RECIPIENT_ADDRESS,
            ExpressWaybillView.NAVIGATION_RECIPIENT_CONTACT_PERSON,
            ExpressWaybillView.NAVIGATION_RECIPIENT_PHONE,

            ExpressWaybillView.NAVIGATION_THIRD_PARTY_COUNTER_PARTY,
            ExpressWaybillView.NAVIGATION_CARGO_DESCRIPTION

    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewPlaceNavigation {
    }


    /**
     * Allowed values for setPayer.
     */
    @IntDef({ExpressWaybillView.PAYER_SENDER,
            ExpressWaybillView.PAYER_RECIPIENT,
            ExpressWaybillView.PAYER_THIRD_PARTY})
    @Retention(RetentionPolicy.SOURCE)
    @interface PayerType {
    }

    /**
     * Allowed values for setPaymentMethod.
     */
    @IntDef({ExpressWaybillView.CASH,
            ExpressWaybillView.NON_CASH})
    @Retention(RetentionPolicy.SOURCE)
    @interface PaymentMethod {
    }

    /**
     * Allowed values for cargo type parameters. The trailing comma inside the braces is legal
     * Java.
     */
    @IntDef({ExpressWaybillView.CARGO_CARGO,
            ExpressWaybillView.CARGO_DOCUMENT,
            ExpressWaybillView.CARGO_VALUABLE_PAPERS,
            ExpressWaybillView.CARGO_TIRES_WHEELS,
            ExpressWaybillView.CARGO_PALETTS,
            ExpressWaybillView.CARGO_PARCEL,})
    @Retention(RetentionPolicy.SOURCE)
    @interface CargoType {
    }

    /**
     * Allowed values for showAdditionalService's serviceType, covering all thirteen ADDITIONAL_
     * codes.
     */
    @IntDef({ExpressWaybillView.ADDITIONAL_GET_ATTORNEY,
            ExpressWaybillView.ADDITIONAL_SIGN_TALON,
            ExpressWaybillView.ADDITIONAL_IN_HAND,
            ExpressWaybillView.ADDITIONAL_PALLETIZING,
            ExpressWaybillView.ADDITIONAL_GO_DOWN,
            ExpressWaybillView.ADDITIONAL_GO_UP,
            ExpressWaybillView.ADDITIONAL_AFTER_PAYMENT,
            ExpressWaybillView.ADDITIONAL_EXPEDITION,
            ExpressWaybillView.ADDITIONAL_EXPRESS_PALLETS,
            ExpressWaybillView.ADDITIONAL_LOCAL_EXPRESS,
            ExpressWaybillView.ADDITIONAL_SATURDAY_DELIVERY,
            ExpressWaybillView.ADDITIONAL_CAR_CALL,
            ExpressWaybillView.ADDITIONAL_INTERNATIONAL_DELIVERY
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface AdditionalServiceType {
    }
}
