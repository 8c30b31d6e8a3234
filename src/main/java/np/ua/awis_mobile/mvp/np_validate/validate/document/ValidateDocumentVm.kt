/*
 * Backs a document validation screen. init turns a document type into a map of field rules and,
 * for most types, a photo requirement list. The field-check methods answer lookups against that
 * map. The two network calls report back through LiveData: success flags go to sendEwResult or
 * pickingConfigResult, and any failure goes to errorText as text, all delivered on the main
 * thread. init must run before any field check, because config and documentType are lateinit, and
 * commonRepository must be injected before either network call.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.document

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.TimeZone
import javax.inject.Inject
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs
import np.ua.awis_mobile.mvp.np_validate.config.VdDescriptionType
import np.ua.awis_mobile.mvp.np_validate.config.VdFieldConfig
import np.ua.awis_mobile.mvp.np_validate.config.VdPhotoConfigs
import np.ua.awis_mobile.mvp.np_validate.config.VdType
import np.ua.awis_mobile.network.api.CommonRepository
import okhttp3.ResponseBody
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import retrofit2.Response
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class ValidateDocumentVm : ViewModel() {

    /**
     * Keyed by field name. A missing key makes the field not required, invalid and non-optional in
     * the checks below.
     */
    lateinit var config: HashMap<String, VdFieldConfig>

    lateinit var documentType: String
    lateinit var documentRef: String

    var isUkrainianPassport: Boolean = false
    var isWithoutDocument: Boolean = false
    var isClientSignatureExist: Boolean = false

    /**
     * Stays null for the without-document type. For a Ukrainian passport it stays null until
     * initUkrainianPassportPhotoConfig supplies the dates it depends on.
     */
    var photosConfig: ArrayList<VdDescriptionType>? = null

    @Inject
    lateinit var commonRepository: CommonRepository

    val errorText = MutableLiveData<String>()
    val sendEwResult = MutableLiveData<Boolean>()
    val pickingConfigResult = MutableLiveData<Boolean>()

    fun init(
        type: VdType, isNeedDocumentForMassClosing: Boolean,
        isNeedDocumentForNovaPay: Boolean
    ) {
        documentType = type.type.name
        documentRef = type.ref

        config = VdConfigs.getConfigByType(type.type)


        // Mass closing without NovaPay does not need birth and passport issue details
        if (isNeedDocumentForMassClosing && !isNeedDocumentForNovaPay) {
            config.remove("BIRTH_DATE")
            config.remove("BIRTH_PLACE")
            config.remove("PASSPORT_DATE")
            config.remove("PASSPORT_PLACE")

        }

        // isUkrainianPassport is assigned only on the document branch, so for the without-document
        // type it keeps its previous value, which is false on a fresh instance.
        isWithoutDocument =
            type.type == VdConfigs.DocumentType.WithoutDocument
        if (!isWithoutDocument) {
            isUkrainianPassport =
                type.type == VdConfigs.DocumentType.UkrainianPassport
            if (!isUkrainianPassport) {
                photosConfig = VdPhotoConfigs.getConfigByType(type.type)
            }
        }

    }

    fun sendEw(ewNumber: String, isDelivery: Boolean) {
        // Wraps a single number in a list so both overloads share one request path.
        sendEw(arrayListOf(ewNumber), isDelivery)
    }

    fun sendEw(ewNumberList: List<String>, isDelivery: Boolean) {
        // Maps the delivery flag to the party name sent with the request.
        val side = if (isDelivery) "recipient" else "sender"
        // A response counts as success only when no RPC error message is extracted from it. Any
        // thrown error is reduced to a fixed generic message, and the throwable itself is dropped.
        commonRepository.sendEw(ewNumberList, side)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<Response<ResponseBody>> { responseBodyResponse ->
                val error = CommonRepository.getRpcErrorMessage(CommonRepository.getResponse(responseBodyResponse))
                if (error.isEmpty()) {
                    sendEwResult.value = true
                } else {
                    errorText.value = error
                }
            }, Action1<Throwable> { throwable ->
                errorText.value = "Невідома помилка"
            })
    }

    fun getPickingConfig(ewNumber: String) {
        // Uses the same error handling as sendEw, but success is reported through
        // pickingConfigResult.
        commonRepository.getPickingConfig(ewNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action1<Response<ResponseBody>> { responseBodyResponse ->
                    val error = CommonRepository.getRpcErrorMessage(CommonRepository.getResponse(responseBodyResponse))
                    if (error.isEmpty()) {
                        pickingConfigResult.value = true
                    } else {
                        errorText.value = error
                    }
                },
                Action1<Throwable> { throwable ->
                    errorText.value = "Невідома помилка"
                })
    }

    /**
     * Replaces any earlier photo list; call it once both dates are known.
     */
    fun initUkrainianPassportPhotoConfig(birthdayDate: String, passportDate: String) {
        photosConfig = VdPhotoConfigs.getUkrainianPassportPhotoConfig(birthdayDate, passportDate)
    }


    fun isValueValid(field: String, value: String): Boolean {
        val fieldConfig = config[field]
        // Comparing with true turns an unknown field, which gives null, into false.
        return fieldConfig?.validate(value) == true
    }


    fun getValueError(field: String): String {
        // Falls back to a generic message for a field with no config entry.
        return config[field]?.errorMessage ?: "Невірне значення"
    }

    fun isFieldRequired(field: String): Boolean {
        return config[field] != null
    }

    fun isCanBeEmpty(field: String): Boolean {
        val fieldConfig = config[field]
        return fieldConfig?.isOptional == true
    }

    // Expects "dd-MM-yyyy"; valid only if the date is strictly before today
    fun isDateValid(date: String): Boolean {
        // For example, "05-03-1990" splits into [05, 03, 1990] and becomes LocalDate.of(1990, 3,
        // 5). Too few parts or an impossible day throws, so the catch returns false.
        val dm = date.split("-")
        return try {
            val dateParam = LocalDate.of(dm[2].toInt(), dm[1].toInt(), dm[0].toInt())
            val zone = TimeZone.getDefault()
            // Today is taken in the device's default zone, so a date equal to today fails the
            // isAfter check.
            val dateNow = LocalDate.now(ZoneId.of(zone.id))
            dateNow.isAfter(dateParam)

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
