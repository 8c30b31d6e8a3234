/*
 * Presenter that gathers sender, recipient, cargo and payment choices into two request objects,
 * one listing the available services and one creating the express waybill, and sends them through
 * CommonRepository. The setters fill shared fields. createAddress, loadAvailableServices and
 * createEw run network calls on the IO scheduler, deliver results on the main thread, and touch
 * the view only while it is attached. Counterparties, settlements and address types must be set
 * before addresses are created or payment is set, and services must be loaded before createEw.
 * createEw picks a follow-up call by the creation mode given to setDocumentNumberAndMode.
 */
package np.ua.awis_mobile.mvp.ew_create;

import android.text.TextUtils;
import android.util.Log;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.network.model.catalog.settlements.Settlement;
import np.ua.awis_mobile.network.model.catalog.streets.SettlementStreet;
import np.ua.awis_mobile.network.model.create_ew.AddressResult;
import np.ua.awis_mobile.network.model.create_ew.AvailableServices;
import np.ua.awis_mobile.network.model.create_ew.AvailableServicesRequest;
import np.ua.awis_mobile.network.model.create_ew.EwContactPerson;
import np.ua.awis_mobile.network.model.create_ew.SenderInfo;
import np.ua.awis_mobile.network.model.create_ew.TimeInterval;
import np.ua.awis_mobile.network.model.create_ew.create_request.BackwardDeliveryRequest;
import np.ua.awis_mobile.network.model.create_ew.create_request.BarcodeParametrCreateEw;
import np.ua.awis_mobile.network.model.create_ew.create_request.CreateEwRequest;
import np.ua.awis_mobile.network.model.create_ew.create_request.DescriptionPlace;
import np.ua.awis_mobile.network.model.create_ew.create_request.RSCreateEwRequest;
import np.ua.awis_mobile.network.model.create_ew.create_request.ServiceRequest;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.NameMiddlenameDataSource;
import np.ua.awis_mobile.storage.model.RfTExpressWaybill;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EwCreatePresenter extends MvpBasePresenter<EwCreateView> {

    /**
     * Kind of destination chosen for each side; only Address makes setPaymentInfo ask for
     * door-to-door delivery.
     */
    public enum AddressType{
        Address,
        Warehouse,
        PostOffice
    }

    @Inject
    NameMiddlenameDataSource mNameMiddlenameDataSource;
    @Inject
    CommonRepository mCommonRepository;
    /**
     * Cached by setPaymentInfo and reused by createEw for each selected additional service.
     */
    private boolean mIsPayerRecipient;
    private boolean mIsPaymentCash;

    /**
     * Set to true only by setSenderInfo(SenderInfo); nothing shown resets it to false.
     */
    private boolean mCreateWithExistSender = false;
    private SenderInfo mSenderInfo;
    // sender
    private String mSenderCounterPartyRefId;
    private String mSenderSettlementRefId;
    private String mSenderAddressRef;
    private String mSenderName;
    private String mSenderPhone;
    private AddressType mSenderAddressType;

    private EwContactPerson mSenderEwContactPerson;
    // recipient
    private RfTExpressWaybill mRecipientData;
    private String mRecipientCounterPartyRefId;
    private String mRecipientSettlementRefId;
    private String mRecipientAddressRef;
    private AddressType mRecipientAddressType;

    private String mCargoType;

    private String mDocumentNumber;
    private EwCreateActivity.CreationMode mCreationMode;

    /**
     * Copy of the services request taken after the last successful load, null until then;
     * isServiceRequestsEqual compares against it.
     */
    private AvailableServicesRequest mLastLoadedServicesRequest;
    private AvailableServicesRequest mAvailableServicesRequest = new AvailableServicesRequest();
    private CreateEwRequest mCreateEwRequest = new CreateEwRequest();

    /**
     * Fields initialize in declaration order, so mCreateEwRequest already exists here; the
     * recipient setters write through this reference rather than through mCreateEwRequest.
     */
    private RSCreateEwRequest mRecipientCreateEwRequest = mCreateEwRequest.getRecipient();

    /**
     * Sorted list from the last non-empty load; null until one succeeds.
     */
    private ArrayList<AvailableServices> mAvailableServicesList;

    EwCreatePresenter(){}

    /**
     * In SENDER_INFO and EW_INFO modes the document number is sent with the follow-up call once
     * the waybill has been created.
     */
    void setDocumentNumberAndMode(String documentNumber, EwCreateActivity.CreationMode creationMode){
        mDocumentNumber = documentNumber;
        mCreationMode = creationMode;
    }

    /**
     * Passes true to the data source to get first-name suggestions; each suggestion serves as both
     * display text and value.
     */
    public List<ViewPresentation<String>> searchValidNames(String filter) {
        List<String> names = mNameMiddlenameDataSource.getNamesMiddlenamesSuggestions(filter, true);
        List<ViewPresentation<String>> out = new ArrayList<>();
        for (String name :
                names) {
            ViewPresentation<String> presentation = new ViewPresentation<String>(name, name);
            out.add(presentation);
        }
        return out;
    }

    /**
     * Same as searchValidNames but passes false to get middle-name suggestions.
     */
    public List<ViewPresentation<String>> searchValidMiddleNames(String filter) {
        List<String> names = mNameMiddlenameDataSource.getNamesMiddlenamesSuggestions(filter, false);
        List<ViewPresentation<String>> out = new ArrayList<>();
        for (String name :
                names) {
            ViewPresentation<String> presentation = new ViewPresentation<String>(name, name);
            out.add(presentation);
        }
        return out;
    }

    /**
     * Uses the street-and-building endpoint when the settlement has streets and otherwise sends
     * addressDescription as a free-text note, so settlementStreet is read only in the first case.
     * The matching sender or recipient counterparty ref must be set beforehand.
     */
    void createAddress(Settlement settlement, SettlementStreet settlementStreet, String addressDescription, String addressBuilding, String addressApartment, boolean isSender){
        Observable<AddressResult> addressObservable;
        if(settlement.isStreetsAvailable()){
            addressObservable = mCommonRepository.createAddressWithStreetAndBuilding(isSender ? mSenderCounterPartyRefId : mRecipientCounterPartyRefId, settlement.getRef(), settlementStreet.getRef(), addressBuilding, addressApartment);
        }else {
            addressObservable = mCommonRepository.createAddressWithNote(isSender ? mSenderCounterPartyRefId : mRecipientCounterPartyRefId, settlement.getRef(), addressDescription);
        }

        addressObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createdRef -> {
                    // The created ref is stored and pushed into both requests only while a view is
                    // attached; a result arriving after detach is dropped.
                    if (getView() != null && isViewAttached()) {
                        if(isSender){
                            mSenderAddressRef = createdRef.getRef();
                            setSenderInfo();
                        }else {
                            mRecipientAddressRef = createdRef.getRef();
                            setServicesRecipientInfo();
                        }
                        getView().onCreateAddressSuccess();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateAddressFailure(getErrorMessageFromThrowable(throwable, "error"));
                    }
                });
    }

    /**
     * Takes a sender already known to the server instead of the fields set one by one, fills both
     * requests from senderInfo and marks creation as using an existing sender.
     */
    void setSenderInfo(SenderInfo senderInfo){
        mCreateWithExistSender = true;
        mSenderInfo = senderInfo;
        mAvailableServicesRequest.setSenderInfo(mSenderInfo.getSettlementRefId(), mSenderInfo.getAddressRefId(), mSenderInfo.getCounterPartyRefId());
        mCreateEwRequest.setSender(new RSCreateEwRequest(mSenderInfo.getSettlementRefId(), mSenderInfo.getAddressRefId(), mSenderInfo.getCounterPartyRefId(), mSenderInfo.getName(), mSenderInfo.getPhone()));
    }

    /**
     * Builds the sender from the individually set fields; runs after the sender address has been
     * created.
     */
    private void setSenderInfo(){
        mAvailableServicesRequest.setSenderInfo(mSenderSettlementRefId, mSenderAddressRef, mSenderCounterPartyRefId);
        mCreateEwRequest.setSender(new RSCreateEwRequest(mSenderSettlementRefId, mSenderAddressRef, mSenderCounterPartyRefId, mSenderName, mSenderPhone));
    }

    public SenderInfo getSenderInfo() {
        return mSenderInfo;
    }

    public void setSenderCounterPartyAndPhone(String senderCounterPartyRefId, String phone){
        mSenderCounterPartyRefId = senderCounterPartyRefId;
        mSenderPhone = phone;
    }

    public void setSenderName(String senderName){
        mSenderName = senderName;
    }

    /**
     * Clears the address ref, since a ref picked for the previous type no longer fits.
     */
    public void setSenderAddressType(AddressType addressType){
        mSenderAddressType = addressType;
        mSenderAddressRef = "";
    }

    public AddressType getSenderAddressType() {
        return mSenderAddressType;
    }

    public void setSenderSettlement(String refId){
        mSenderSettlementRefId = refId;
    }

    boolean isSenderCounterPartyEmpty(){
        return TextUtils.isEmpty(mSenderCounterPartyRefId);
    }

    boolean isSenderSettlementEmpty(){
        return TextUtils.isEmpty(mSenderSettlementRefId);
    }

    void setRecipientData(RfTExpressWaybill recipientData){
        mRecipientData = recipientData;
    }

    public RfTExpressWaybill getRecipientData() {
        return mRecipientData;
    }

    /**
     * Pushes recipient settlement, address and counterparty into the services request but only the
     * address into the create request; settlement and counterparty reach that one through their
     * own setters.
     */
    void setServicesRecipientInfo(){
        mAvailableServicesRequest.setRecipientInfo(mRecipientSettlementRefId, mRecipientAddressRef, mRecipientCounterPartyRefId);
        mRecipientCreateEwRequest.setAddress(mRecipientAddressRef);
    }

    public void setRecipientCounterPartyAndPhone(String refId, String phone){
        mRecipientCounterPartyRefId = refId;
        mRecipientCreateEwRequest.setCounterParty(refId);
        mRecipientCreateEwRequest.setPhone(phone);
    }

    public void setRecipientName(String name){
        mRecipientCreateEwRequest.setName(name);
    }

    public void setRecipientSettlement(String refId){
        mRecipientSettlementRefId = refId;
        mRecipientCreateEwRequest.setSettlement(refId);
    }

    boolean isRecipientCounterPartyEmpty(){
        return TextUtils.isEmpty(mRecipientCounterPartyRefId);
    }

    boolean isRecipientSettlementEmpty(){
        return TextUtils.isEmpty(mRecipientSettlementRefId);
    }

    boolean isRecipientAddressEmpty(){
        return TextUtils.isEmpty(mRecipientAddressRef);
    }

    /**
     * Resetting the ref makes isRecipientAddressEmpty true until a new ref is set or an address is
     * created.
     */
    public void setRecipientAddressType(AddressType recipientAddressType){
        mRecipientAddressType = recipientAddressType;
        mRecipientAddressRef = "";
    }

    public AddressType getRecipientAddressType() {
        return mRecipientAddressType;
    }

    public void setRecipientAddressRef(String recipientAddressRef) {
        mRecipientAddressRef = recipientAddressRef;
    }

    public void setCargoType(String cargoType){
        mCargoType = cargoType;
    }

    public String getCargoType() {
        return mCargoType;
    }

    /**
     * Old barcode parameters are removed first, so repeated calls replace the places instead of
     * adding to them. One barcode parameter is added per place while real weights and costs are
     * summed; for places of 2.5 kg costing 100 and 1.0 kg costing 50, the services request gets
     * count "2", weight "3.5" and cost "150.0". An empty list gives count "0" and zero totals.
     */
    void setCargoInfo(String cargoType, List<DescriptionPlace> descriptionPlaces){

        mCreateEwRequest.removeAllBarcodeParametrs();

        double weightReal = 0;
        double weightVolumetric = 0;
        double describedCost = 0;
        for (DescriptionPlace place :
                descriptionPlaces) {
            weightReal += place.getWeightReal();
            describedCost += place.getDescribedCost();
            weightVolumetric = place.getWeightVolumetric();

            mCreateEwRequest.addBarcodeParametr(new BarcodeParametrCreateEw(place.getWeightReal(),
                    place.getDescribedCost(),
                    place.getWidth(),
                    place.getLength(),
                    place.getHeight(),
                    place.getPackageDescription()));
        }

        mAvailableServicesRequest.setCargoInfo(cargoType,
                String.valueOf(descriptionPlaces.size()),
                String.valueOf(weightReal),
                String.valueOf(weightVolumetric),
                String.valueOf(weightReal),
                String.valueOf(describedCost));

        mCreateEwRequest.setCargoCreateEwRequest(cargoType);
    }

    /**
     * Sums the costs of the barcode parameters held in the create request, that is the places from
     * the last setCargoInfo call.
     */
    double getDescribedCostSum(){
        double describedCostSum = 0;
        for (BarcodeParametrCreateEw barParam :
                mCreateEwRequest.getBarcodeParameters()) {
            describedCostSum += barParam.getCost();
        }
        return describedCostSum;
    }

    // puts the difference to the requested total on the first place
    double updateDescribedCost(double describedCost){
        // Example: place costs 100, 50 and 30 sum to 180, so a requested total of 200 gives 200 -
        // 180 + 100 = 120 for the first place, and 120 is returned. At least one barcode parameter
        // must exist, or get(0) throws.
        double describedCostSum = getDescribedCostSum();
        double barParamCost = mCreateEwRequest.getBarcodeParameters().get(0).getCost();
        double newCost = describedCost - describedCostSum + barParamCost;
        mCreateEwRequest.updateBarcodeDescribedCost(newCost);
        return newCost;
    }

    /**
     * deliveryMethode depends on mRecipientAddressType, so the recipient address type must be set
     * before this call; Warehouse, PostOffice or a null type all give DoorsWarehouse.
     */
    void setPaymentInfo(boolean isPaymentCashChecked, boolean isPayerRecipientChecked){
        mIsPayerRecipient = isPayerRecipientChecked;
        mIsPaymentCash = isPaymentCashChecked;

        String paymentType = isPaymentCashChecked ? "Cash" : "NonCash";
        String payerType = isPayerRecipientChecked ? "Recipient" : "Sender";
        String deliveryMethode = mRecipientAddressType == AddressType.Address ? "DoorsDoors" : "DoorsWarehouse";
        mAvailableServicesRequest.setPaymentInfo(paymentType, payerType, deliveryMethode);
        mCreateEwRequest.setPayerType(isPayerRecipientChecked);
        mCreateEwRequest.setPaymentMethod(isPaymentCashChecked);
    }

    void enableBackwardDelivery(BackwardDeliveryRequest.BackwardDeliveryType backwardDeliveryType, Ref payerType, String cargoDescription){
        mCreateEwRequest.enableBackwardDelivery(backwardDeliveryType, payerType, cargoDescription);
    }

    void disableBackwardDelivery(){
        mCreateEwRequest.disableBackwardDelivery();
    }

    void loadAvailableServices(){
        mCommonRepository.getAvailableServices(mAvailableServicesRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(availableServicesList -> {
                    // The snapshot is taken on every successful response, even an empty one or one
                    // arriving with the view detached, so isServiceRequestsEqual reflects the
                    // request the server last answered.
                    mLastLoadedServicesRequest = new AvailableServicesRequest(mAvailableServicesRequest);
                    if (getView() != null && isViewAttached()) {
                        if(availableServicesList.size() > 0){

                            // Sorts by descending sort index: indexes 1, 3, 2 become 3, 2, 1.
                            Collections.sort(availableServicesList, (lhs, rhs) -> rhs.getSortIndex().compareTo(lhs.getSortIndex()));
                            mAvailableServicesList = availableServicesList;

                            getView().onLoadServicesSuccess();
                        }else {
                            // An empty list is reported as a failure with an empty message, and
                            // the earlier list stays in mAvailableServicesList.
                            getView().onLoadServicesFailure("");
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (getView() != null && isViewAttached()) {
                        getView().onLoadServicesFailure(getErrorMessageFromThrowable(throwable, "error"));
                    }
                });
    }

    /**
     * Returns the call without subscribing or choosing schedulers, leaving both to the caller; it
     * reads the recipient settlement, so setRecipientSettlement must run first.
     */
    public Observable<List<TimeInterval>> getTimeIntervalObservable(){
        return mCommonRepository.getTimeInterval(mRecipientSettlementRefId);
    }

    ArrayList<AvailableServices> getAvailableServicesList(){
        return mAvailableServicesList;
    }

    void createEw(List<AvailableServices> selectedAdditionalServices){

        List<ServiceRequest> serviceRequestList = new ArrayList<>();
        // All services share the payment method from setPaymentInfo; a service with a default
        // payer follows the payer chosen for the whole waybill, and any other service uses its own
        // payer flag.
        for (AvailableServices availableService :
                selectedAdditionalServices) {
            // true: the recipient pays for the service, otherwise the sender
            boolean serviceRequestPayerRecipient = availableService.isDefaultPayer() ? mIsPayerRecipient : !availableService.isPayerSender();
            serviceRequestList.add(new ServiceRequest(availableService.getRef(), serviceRequestPayerRecipient, mIsPaymentCash, availableService.getValue()));
        }

        mCreateEwRequest.setAdditionalServices(serviceRequestList);

        mCommonRepository.createEwRequest(mCreateEwRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createEwResult -> {
                    // The view hears of success only through the follow-up call, so an unknown
                    // mode is just logged and the view is never notified.
                    if(mCreationMode == EwCreateActivity.CreationMode.FULL_EMPTY){
                        createRfTByEwNumber(createEwResult.getNumber());
                    }else if(mCreationMode == EwCreateActivity.CreationMode.SENDER_INFO){
                        addExpressWaybillToRfT(createEwResult.getNumber());
                    }else if(mCreationMode == EwCreateActivity.CreationMode.EW_INFO){
                        addExpressWaybillNumber(createEwResult.getNumber());
                    }else{
                        Log.e("CreateEw", "WrongType:" + mCreationMode);
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwFailure(getErrorMessageFromThrowable(throwable, "error"));
                    }
                });
    }

    /**
     * Follow-up for FULL_EMPTY mode; its error is reported as onCreateEwSuccess(false), not
     * through onCreateEwFailure, even though the waybill already exists.
     */
    private void createRfTByEwNumber(String number){
        mCommonRepository.createRfTByEwNumber(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createRfTResult -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(true);
                    }
                }, throwable -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(false);
                    }
                });
    }

    /**
     * Follow-up for SENDER_INFO mode: attaches the new waybill number to mDocumentNumber.
     */
    private void addExpressWaybillToRfT(String number){
        mCommonRepository.addExpressWaybillToRfT(mDocumentNumber, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ewRefResult -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(true);
                    }
                }, throwable -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(false);
                    }
                });
    }

    /**
     * Follow-up for EW_INFO mode; setRecipientData must have run, since the row number comes from
     * mRecipientData.
     */
    private void addExpressWaybillNumber(String number){
        mCommonRepository.addExpressWaybillNumber(mDocumentNumber, number, mRecipientData.getRowNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ewRefResult -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(true);
                    }
                }, throwable -> {
                    if (getView() != null && isViewAttached()) {
                        getView().onCreateEwSuccess(false);
                    }
                });
    }

    /**
     * Returns the string under resultKey from the JSON error body of an HTTP error, e.g. "Bad
     * phone" from {"error":"Bad phone"} with key "error". Non-HTTP errors, a null throwable, a
     * missing body, unparseable JSON or a missing key all give an empty string.
     */
    private String getErrorMessageFromThrowable(Throwable throwable, String resultKey){
        if(throwable != null) {
            if (throwable instanceof HttpException) {
                // We had non-2XX http error
                HttpException httpException = (HttpException) throwable;

                Response<?> response = httpException.response();
                try {
                    if(response.errorBody() != null){
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        return jsonObject.getString(resultKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return  "";
    }

    /**
     * Lets the screen skip reloading services when nothing in the request changed since the last
     * successful load; it relies on AvailableServicesRequest.equals, and the snapshot is null
     * before any load.
     */
    boolean isServiceRequestsEqual(){
        return mAvailableServicesRequest.equals(mLastLoadedServicesRequest);
    }

    boolean isCreateWithExistSender(){
        return mCreateWithExistSender;
    }
}
