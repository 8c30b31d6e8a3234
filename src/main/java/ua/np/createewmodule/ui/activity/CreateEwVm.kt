/*
 * Collects the sender, recipient, cargo description, payment and service data held by other view
 * models, asks the API which services are available, and submits the waybill creation request.
 * After the waybill is created, modeCe picks one follow-up call, and its success publishes the
 * number through createdEwNumber. All results and errors reach the UI through LiveData fields on
 * the main thread. previousAdditionalServicesRequest is shared state: loadAvailableServices stores
 * it, and checkServiceSumIsBiggerThanDescribedCostSum later raises its cost, so that check needs a
 * stored request first. api and apiHelper must be injected before any load or create call.
 */
package ua.np.createewmodule.ui.activity

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ua.np.createewmodule.Utils
import ua.np.createewmodule.data.DataWrapper
import ua.np.createewmodule.data.dictionary.service.AvailableService
import ua.np.createewmodule.data.ew_info.DescriptionInfo
import ua.np.createewmodule.data.ew_info.PaymentInfo
import ua.np.createewmodule.data.ew_info.SenderRecipientInfo
import ua.np.createewmodule.data.request.AvailableServicesRequest
import ua.np.createewmodule.data.request.create_ew.AdditionalServicesCreateEwRequest
import ua.np.createewmodule.data.request.create_ew.BarcodeCreateEwRequest
import ua.np.createewmodule.data.request.create_ew.CargoInformationCreateEwRequest
import ua.np.createewmodule.data.request.create_ew.CreateEwRequest
import ua.np.createewmodule.data.request.create_ew.PaymentCreateEwRequest
import ua.np.createewmodule.data.request.create_ew.SenderRecipientCreateEwRequest
import ua.np.createewmodule.data.request.create_ew.ServiceCreateEwRequest
import ua.np.createewmodule.network.CreateEwApi
import ua.np.createewmodule.network.CreateEwApiHelper
import ua.np.createewmodule.ui.fragment.description.DescriptionVm
import ua.np.createewmodule.ui.fragment.payment.PaymentVm
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientVm
import ua.np.createewmodule.ui.fragment.service.ServiceVm

class CreateEwVm : ViewModel() {

    /**
     * This is field injection, so it stays uninitialized until an injector fills it; any call that
     * reaches api before then throws UninitializedPropertyAccessException.
     */
    @Inject
    protected lateinit var api: CreateEwApi

    @Inject
    protected lateinit var apiHelper: CreateEwApiHelper

    private val TAG = "CreateEwVm"
    /**
     * The UI observes these LiveData outputs; every subscriber below sets them after
     * observeOn(mainThread), so their value is assigned on the main thread.
     */
    val availableServiceList = MutableLiveData<ArrayList<AvailableService>>()
    val loadServicesError = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val createdEwNumber = MutableLiveData<String>()
    val equalServiceRequest = MutableLiveData<Boolean>()
    var senderInfo: SenderRecipientInfo? = null
    var recipientInfo: SenderRecipientInfo? = null
    var paymentInfo: PaymentInfo? = null
    var descriptionInfo: DescriptionInfo? = null
    /**
     * This is the target document for the follow-up call in modes 21, 22 and 23; mode 20 does not
     * use it.
     */
    var documentNumber: String = ""
    var modeCe: Int = 0
    var rowNumber: Int = 0 // номер строки для добавления номера нак в реестр. Нужно в случае если modeCe == 22

    /**
     * This holds the last request sent to getAvailableServices; it lets an unchanged request be
     * skipped and lets the cost check adjust the stored cost.
     */
    private var previousAdditionalServicesRequest: AvailableServicesRequest? = null
    var isImmutableSender: Boolean = false

    // сохранить базовый адрес и токен в SharedPreferences
    fun setUrlAndToken(context: Context, url: String, awisToken: String) {
        // Both keys go to the private "create-ew-sp" file, and each edit is committed on its own;
        // commit writes synchronously on the calling thread.
        val sharedPreferences = context.getSharedPreferences("create-ew-sp", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("BASE_URL", url).commit()
        sharedPreferences.edit().putString("AWIS_TOKEN", awisToken).commit()
    }

    // если сумма найденной услуги больше описанной стоимости, первому месту присваивается сумма услуги,
    // а стоимость в предыдущем запросе услуг увеличивается на разницу
    // возвращает сумму услуги либо 0.0
    fun checkServiceSumIsBiggerThanDescribedCostSum(serviceViewModel: ServiceVm, descriptionViewModel: DescriptionVm): Double {
        // услуга с одним из двух заданных ref
        val service = serviceViewModel.selectedServiceList.value!!.find { it.ref == "ce8cf795-ce07-4d69-bc09-92084e48ea5c" || it.ref == "fbd59825-97c8-47b5-8876-2a035fc9245f" }
        if (service != null) {
            // The matched service must have a non-null value, or !! throws here.
            val serviceSum = Utils.parseStringToDouble(service.value!!)
            // The sum is recalculated before it is read, so the comparison below uses the current
            // value.
            descriptionViewModel.calculateSum()
            // If either sum fails to parse or is not positive, the method falls through and
            // returns 0.0 without changing anything.
            val describedCostSum = Utils.parseStringToDouble(descriptionViewModel.costSum)
            if (serviceSum != null && serviceSum > 0 && describedCostSum != null && describedCostSum > 0) {
                if (serviceSum > describedCostSum) {
                    // For example, serviceSum 1500 and describedCostSum 1000 give a difference of
                    // 500; the first place's describedCost becomes "1500.0", and a stored cost of
                    // "1000" becomes "1500.0".
                    val difference = serviceSum - describedCostSum
                    val descriptionList = descriptionViewModel.cargoPlaceList.value!!
                    // The cargo place list must hold at least one element, or indexing throws.
                    val firstPlace = descriptionList[0]
                    firstPlace.describedCost = serviceSum.toString()
                    // This needs loadAvailableServices to have stored a request with a parsable
                    // cost; otherwise the !! operators throw.
                    val previousCostDouble = Utils.parseStringToDouble(previousAdditionalServicesRequest?.cost!!)!!
                    previousAdditionalServicesRequest?.cost = (previousCostDouble + difference).toString()
                    return serviceSum
                }
            }
        }
        return 0.0
    }

    fun loadAvailableServices(senderVm: SenderRecipientVm, recipientVm: SenderRecipientVm, descriptionVm: DescriptionVm, paymentVm: PaymentVm): Boolean {
        // A city must already be chosen for both sides and a cargo type must be set, or these !!
        // operators throw before any request is built.
        val senderCityRef = senderVm.city.value?.ref!!
        val senderAddressRef = senderVm.addressRefId
        val senderCounterpartyRef = senderVm.counterPartyRefId.orEmpty()
        val recipientCityRef = recipientVm.city.value?.ref!!
        val recipientAddressRef = recipientVm.addressRefId
        val recipientCounterpartyRef = recipientVm.counterPartyRefId.orEmpty()
        val cargoType = descriptionVm.cargoType.value?.type!!
        // The seat count is the number of cargo places, sent as a string.
        val seatsAmount = descriptionVm.cargoPlaceList.value?.size!!.toString()
        val redeliverySum = descriptionVm.factualWeightSum
        val weight = descriptionVm.volumetricWeightSum
        val size = descriptionVm.factualWeightSum
        val popupValue = descriptionVm.costSum
        val paymentType = paymentVm.paymentType
        val payerType = paymentVm.payerType
        // A recipient without a warehouse value gets "DoorsDoors"; otherwise the service type is
        // "DoorsWarehouse".
        val serviceType = if (recipientVm.warehouseValue == null) "DoorsDoors" else "DoorsWarehouse"

        val additionalServicesRequest = AvailableServicesRequest(
            senderCityRef,
            senderAddressRef,
            senderCounterpartyRef,
            recipientCityRef,
            recipientAddressRef,
            recipientCounterpartyRef,
            cargoType,
            seatsAmount,
            redeliverySum,
            weight,
            size,
            popupValue,
            paymentType,
            payerType,
            serviceType)

        // если запрос не изменился с прошлого раза, услуги повторно не загружаются
        if (previousAdditionalServicesRequest != null && additionalServicesRequest == previousAdditionalServicesRequest!!) {
            // A false return tells the caller that nothing was sent; true means a load has started
            // and availableServiceList or loadServicesError will be set later.
            equalServiceRequest.value = true
            return false
        }

        // This is stored before the response arrives. If the load fails, it is cleared so the same
        // request can be sent again.
        previousAdditionalServicesRequest = additionalServicesRequest

        api.getAvailableServices(additionalServicesRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    availableServiceList.value = result
                }, {
                    it.printStackTrace()
                    // The identity check makes sure a failed older request clears the stored
                    // request only if no newer call has replaced it, so a later request is not
                    // forgotten.
                    if (previousAdditionalServicesRequest === additionalServicesRequest) {
                        previousAdditionalServicesRequest = null
                    }
                    // The failure message goes to loadServicesError, which is kept apart from the
                    // errorMessage used by the creation flow.
                    val errorMessage = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                    loadServicesError.value = errorMessage
                })
        return true
    }

    fun createEw(senderVm: SenderRecipientVm, recipientVm: SenderRecipientVm, descriptionVm: DescriptionVm, paymentVm: PaymentVm, serviceEm: ServiceVm) {
        // Sender and recipient each need a city, a counterparty ref and a phone value; a null in
        // any of them throws before the request is sent.
        val senderRequest = SenderRecipientCreateEwRequest(senderVm.city.value?.ref!!, senderVm.addressRefId, senderVm.counterPartyRefId!!, senderVm.fio, senderVm.phone.value!!)
        val recipientRequest = SenderRecipientCreateEwRequest(recipientVm.city.value?.ref!!, recipientVm.addressRefId, recipientVm.counterPartyRefId!!, recipientVm.fio, recipientVm.phone.value!!)
        val paymentRequest = PaymentCreateEwRequest(paymentVm.payerType, paymentVm.paymentType)
        val cargoInfoRequest = CargoInformationCreateEwRequest(descriptionVm.cargoType.value?.type!!)
        val barcodes = ArrayList<BarcodeCreateEwRequest>()
        for (cargoPlace in descriptionVm.cargoPlaceList.value!!) {
            // Each cargo place gives one barcode entry; its weight, cost and dimensions must all
            // parse to numbers, or !! throws.
            barcodes.add(BarcodeCreateEwRequest(cargoPlace.description, Utils.parseStringToDouble(cargoPlace.weightReal)!!, Utils.parseStringToDouble(cargoPlace.describedCost)!!, Utils.parseStringToDouble(cargoPlace.width)!!, Utils.parseStringToDouble(cargoPlace.length)!!, Utils.parseStringToDouble(cargoPlace.height)!!))
        }
        val servicesList = ArrayList<ServiceCreateEwRequest>()
        for (service in serviceEm.selectedServiceList.value!!) {
            // A null or blank service value is sent as an empty string, and every service entry
            // carries the payment type taken from the payment view model.
            servicesList.add(ServiceCreateEwRequest(service.ref, service.isPayerSender, paymentVm.paymentType, if (!service.value.isNullOrBlank()) service.value!! else ""))
        }
        val additionalServicesRequest = AdditionalServicesCreateEwRequest(servicesList)
        val createEwRequest = CreateEwRequest(senderRequest, recipientRequest, paymentRequest, cargoInfoRequest, barcodes, additionalServicesRequest)
        val dataWrapper = DataWrapper(createEwRequest)
        apiHelper.createEw(dataWrapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    when (modeCe) {
                        // The follow-up call depends on modeCe: 20 passes only the new number, 21
                        // and 23 pass documentNumber, and 22 also sends rowNumber. For any other
                        // mode the code only logs, so createdEwNumber is never set.
                        20 -> createRfTByEwNumber(result.number)
                        21, 23 -> addExpressWaybillToRfT(documentNumber, result.number)
                        22 -> addExpressWaybillNumber(documentNumber, result.number)
                        else -> Log.e(TAG, "Unknown MODE_CE $modeCe")
                    }
                }, {
                    // A failed creation sets errorMessage, and no follow-up call is made.
                    val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                    errorMessage.value = error
                })
    }


    private fun createRfTByEwNumber(number: String) {
        // createdEwNumber is set only after this follow-up call succeeds, so the UI sees the
        // number only once both calls have finished.
        api.createRfTByEwNumber(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ createdEwNumber.value = number }, {
                    val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                    errorMessage.value = error
                })
    }

    private fun addExpressWaybillToRfT(documentNumber: String, ewNumber: String) {
        api.addExpressWaybillToRfT(documentNumber, ewNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ createdEwNumber.value = ewNumber }, {
                    val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                    errorMessage.value = error
                })
    }

    private fun addExpressWaybillNumber(documentNumber: String, ewNumber: String) {
        // rowNumber is sent as a string together with the document and waybill numbers.
        apiHelper.addExpressWaybillNumber(documentNumber, ewNumber, rowNumber.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ createdEwNumber.value = ewNumber }, {
                    val error = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                    errorMessage.value = error
                })
    }

}
