/*
 * Builds an express waybill model from a stored pickup task and the recipient data entered for it.
 * map creates the model and fills each section through a private helper. The sender comes only
 * from the task, while the recipient, cargo, payment and additional-services sections all come
 * from the recipient data. The helpers share no state and do not depend on each other's results,
 * so their call order inside map does not matter.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.PaymentDetails;
import np.ua.awis_mobile.network.model.document.express_waybill.Recipient;
import np.ua.awis_mobile.network.model.document.express_waybill.Sender;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.AdditionalServices;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.HandToHand;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.SaturdayDelivery;
import np.ua.awis_mobile.network.model.document.express_waybill.additional_services.backward_delivery.BackwardDelivery;
import np.ua.awis_mobile.network.model.document.express_waybill.cargo_info.CargoInformation;
import np.ua.awis_mobile.network.model.document.express_waybill.cargo_info.Weight;
import np.ua.awis_mobile.network.model.document.tms.RecipientData;
import np.ua.awis_mobile.network.model.document.tms.RecipientDataAdditionalData;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.Task;

public final class ExpressWaybillMapper {

    private ExpressWaybillMapper() {
    }

    /**
     * Every helper dereferences its argument, and three of them call getAdditionalData or unbox
     * the weights, so task, recipientData, its additional data and both weights must be non-null.
     */
    public static ExpressWaybillModel map(Task task, RecipientData recipientData) {
        ExpressWaybillModel document = new ExpressWaybillModel();
        document.setSender(mapSender(task));
        document.setRecipient(mapRecipient(recipientData));
        document.setCargoInformation(mapCargoInformation(recipientData));
        document.setPaymentDetails(mapPaymentsDetail(recipientData));
        document.setAdditionalServices(mapAdditionalServices(recipientData));
        return document;
    }

    private static AdditionalServices mapAdditionalServices(RecipientData data) {
        AdditionalServices result = new AdditionalServices();
        RecipientDataAdditionalData additionalData = data.getAdditionalData();

        // Only a value of true turns these services on. Null or false leaves them off.
        result.setHandToHand(new HandToHand(Boolean.TRUE.equals(additionalData.deliveryByHand)));
        result.setSaturdayDelivery(new SaturdayDelivery(Boolean.TRUE.equals(additionalData.saturdayDelivery)));

        // These five values are passed through unchanged, so a null field stays null in the
        // result.
        result.setAfterpaymentOnGoodsCost(additionalData.afterpaymentOnGoodsCost);
        result.setNumberOfFloorsDescent(additionalData.numberOfFloorsDescent);
        result.setDescentWithElevator(additionalData.elevatorSender);
        result.setNumberOfFloorsLifting(additionalData.numberOfFloorsLifting);
        result.setLiftingWithElevator(additionalData.elevatorRecipient);

        // Backward delivery is attached only when a cargo type id is present; without one, the
        // services carry no backward delivery at all.
        if (additionalData.backwardDeliveryCargoType != null) {
            BackwardDelivery backwardDelivery = new BackwardDelivery();
            Ref cargoRef = PredefinedValues.BackwardDeliveryCargoTypes.getRefById(additionalData.backwardDeliveryCargoType);
            String description = additionalData.backwardDeliveryDescription;
            Float price = additionalData.backwardDeliveryCost;
            // The payer id is converted to an enum type and then to its Ref in one chained call.
            Ref payer = PredefinedValues.PayerType.getTypeById( additionalData.backwardDeliveryPayer ).getRef();
            // Only a money return takes a price. Any other cargo type uses the overload without
            // one, so backwardDeliveryCost is ignored in that case.
            if (PredefinedValues.BackwardDeliveryCargoTypes.MONEY.getRef().equals(cargoRef)) {
                backwardDelivery.addToBackwardDeliveryItem( cargoRef, price, description, payer );
            } else {
                backwardDelivery.addToBackwardDeliveryItem( cargoRef, description, payer );
            }
            result.setBackwardDelivery( backwardDelivery );
        }

        return result;
    }

    private static PaymentDetails mapPaymentsDetail(RecipientData data) {
        Ref paymentMethod = data.getPaymentMethod();
        Ref payer = data.getPayerType();
        Ref payerCounterparty = data.getCounterpartyThirdPerson();
        // This is the same getCost value that mapCargoInformation uses as the declared cost, so
        // the payment cost and the declared cost always match.
        Float cost = data.getCost();
        return new PaymentDetails(
                paymentMethod,
                payer,
                payerCounterparty,
                cost
        );
    }

    private static CargoInformation mapCargoInformation(RecipientData data) {
        Ref cargoType = data.getCargoType();
        Integer amount = data.getSeatsAmount();
        String description = data.getCargoDescriptionString();
        // The loading service is fixed at zero and goes into both the Weight and the
        // CargoInformation.
        Integer loadingService = 0;

        Float declaredCost = data.getCost();

        // The general weight is the larger of the factual and volumetric weights
        Weight weight = new Weight(
                data.getFactualWeight(),
                data.getVolumetricWeight(),
                loadingService,
                Float.valueOf(Math.max(data.getFactualWeight().floatValue(), data.getVolumetricWeight().floatValue()))
        );

        // For example, a factual weight of 2.5 and a volumetric weight of 4.0 give a general
        // weight of 4.0. The fifth argument is always an empty string.
        return new CargoInformation(
                cargoType,
                amount,
                description,
                loadingService,
                "",
                declaredCost,
                weight
        );
    }

    private static Recipient mapRecipient(RecipientData data) {
        Ref city = data.getCityRecipient();
        Ref counterparty = data.getCounterpartyRecipient();
        Ref address = data.getRecipientAddress();
        String contactName = data.getRecipientName();
        String phone = data.getPhoneRecipient();
        // The warehouse flag is read from the additional data and passed on as is, including null.
        Boolean toStore = data.getAdditionalData().isWareHouseAddress;
        return new Recipient(city, counterparty, address, toStore, phone, contactName);
    }

    private static Sender mapSender(Task task) {
        // The address is split on comma-plus-space. For "A, B, C", city becomes "A", street
        // becomes "B" and "C" is dropped. With no separator, the whole text is the city and the
        // street is empty.
        String[] splitAddress = task.getFullAddress().split(", ");
        String firstLine = splitAddress[0];
        String secondLine = splitAddress.length > 1 ? splitAddress[1] : "";

        // Each Ref carries only display text in its last argument; the other three arguments are
        // empty strings.
        Ref city = new Ref("", "", "", firstLine);
        Ref street = new Ref("", "", "", secondLine);
        Ref counterparty = new Ref("", "", "", task.getCounterParty());

        String contactName = task.getContactName();
        String phone = task.getPhone();
        // false fills the same position that Recipient fills with toStore, so a sender is never
        // marked as a warehouse address.
        return new Sender(city, counterparty, street, Boolean.valueOf(false), phone, contactName);
    }
}
