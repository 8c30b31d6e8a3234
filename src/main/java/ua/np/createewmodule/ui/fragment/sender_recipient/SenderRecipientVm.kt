/*
 * Holds the form state of a sender or recipient step and creates a counterparty address over the
 * network. createAddress chooses a street-based or a note-based request from the selected city's
 * street availability. It runs the request on an IO thread and publishes the result or an error
 * message to LiveData on the main thread. addressRefId then gives either the selected warehouse id
 * or the ref of the created address. Pending requests are disposed in onCleared.
 */
package ua.np.createewmodule.ui.fragment.sender_recipient

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import ua.np.createewmodule.data.dictionary.address.AddressResult
import ua.np.createewmodule.data.dictionary.address.Settlement
import ua.np.createewmodule.data.dictionary.address.Street
import ua.np.createewmodule.data.dictionary.address.Warehouse
import ua.np.createewmodule.data.ew_info.SenderRecipientInfo
import ua.np.createewmodule.network.CreateEwApiHelper

class SenderRecipientVm : ViewModel() {

    /**
     * Injected from outside; createAddress dereferences it, so injection must happen before that
     * call.
     */
    @Inject
    protected lateinit var apiHelper: CreateEwApiHelper

    var senderInfo: SenderRecipientInfo? = null
    var recipientInfo: SenderRecipientInfo? = null
    var addressResult: AddressResult? = null
    private val disposables = CompositeDisposable()
    var isSender: Boolean = false
    var isImmutableSender: Boolean = false
    var warehouseValue: Warehouse? = null
    var counterPartyRefId: String? = null
    val privatePersonCounterPartyRefId = "208a60fa-45fc-48ef-98e5-53f0819ebf4f"
    val createAddressError = MutableLiveData<String>()
    val addressRequest = MutableLiveData<AddressResult>()
    val phone = MutableLiveData<String>()
    val counterPartyDescription = MutableLiveData<String>()
    val contactName = MutableLiveData<String>()
    var lastName: String = ""
    var name: String = ""
    var middleName: String = ""
    var isCanChangeName: Boolean = false
    var isCanChangeMiddleName: Boolean = false
    val city = MutableLiveData<Settlement>()
    val addressType = MutableLiveData<AddressType>()
    val street = MutableLiveData<Street>()
    val warehouseData = MutableLiveData<Warehouse>()
    var addressNoteData = MutableLiveData<String>()
    var addressNote: String = ""
    var building: String = ""
    var apartment: String = ""

    enum class AddressType {
        Address, Warehouse, PostOffice
    }

    /**
     * Needs counterPartyRefId and the city's ref, plus the street's ref when the city has streets;
     * any of these being null throws at the !! before a request starts.
     */
    fun createAddress() {
        // Settlements with street lookup get a street-based address, others a free-text note
        val observable: Observable<AddressResult> =
            if (city.value?.streetsAvailability == true) {
                apiHelper.createAddressWithStreet(
                    counterPartyRefId!!, city.value?.ref!!,
                    street.value?.ref!!, building, apartment
                )
            } else {
                apiHelper.createAddressWithNote(counterPartyRefId!!, city.value?.ref!!, addressNote)
            }
        // The request runs on an IO thread and is observed on the main thread, because
        // LiveData.value may only be set there.
        disposables.add(observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                addressRequest.value = it
                // Kept for addressRefId.
                addressResult = it
            }) { error ->
                val errorMessage =
                    CreateEwApiHelper.getErrorMessageFromThrowable(error, "error")
                // Failures surface only through this LiveData; addressRequest and addressResult
                // keep their previous values.
                createAddressError.value = errorMessage
            })
    }

    override fun onCleared() {
        // Disposes pending requests so that a late response does not update this cleared view
        // model.
        disposables.clear()
        super.onCleared()
    }

    /**
     * Example: lastName "A", name "B" and an empty middleName give "A B " with a trailing space.
     */
    val fio: String
        get() = "$lastName $name $middleName"

    /**
     * A chosen warehouse takes precedence; otherwise the ref from a successful createAddress is
     * used, and with neither set the !! throws NullPointerException.
     */
    val addressRefId: String get() {
        return if (warehouseValue == null) {
            addressResult?.ref?.id!!
        } else {
            warehouseValue!!.id
        }!!
    }
}
