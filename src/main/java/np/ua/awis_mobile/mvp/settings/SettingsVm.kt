/*
 * Asks the server whether the gateway call mode is allowed and turns the answer into the stored
 * "_GATEWAY_ENABLE_" preference or a message for the view. At start the answer is saved and
 * published through gatewayResult; otherwise the call works as a request to switch the mode off,
 * which is stored only when the server answers false. Both observers get their values on the main
 * thread.
 */
package np.ua.awis_mobile.mvp.settings

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import np.ua.awis_mobile.network.api.CommonRepository
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsVm : ViewModel() {

    @Inject lateinit var commonRepository: CommonRepository

    @Inject lateinit var sp: SharedPreferences

    val gatewayResult = MutableLiveData<Boolean>()
    val gatewayErrorText = MutableLiveData<String>()

    /**
     * check if "курьер" has rights to use gateway request to call sender
     *
     * @param onStart true to store the result as the gateway setting and publish it
     */

    fun getGatewayCall(onStart : Boolean) {
        commonRepository.getGatewayCall()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (onStart) {
                        // commit writes synchronously, so the preference is set before
                        // gatewayResult is posted.
                        sp.edit().remove("_GATEWAY_ENABLE_").putBoolean("_GATEWAY_ENABLE_", it.response).commit()
                        gatewayResult.postValue(it.response)
                    } else {
                        // Switch-off request: stored only when the server answers false, otherwise
                        // the text explains it cannot be switched off.
                        if (!it.response) {
                            sp.edit().remove("_GATEWAY_ENABLE_").putBoolean("_GATEWAY_ENABLE_", false).commit()
                        } else {
                            gatewayErrorText.postValue("Для кур’єра неможливо вимкнути режим Дзвінка через шлюз")
                        }
                    }
                }, {
                    if (onStart) {
                        // A failed check at start is published as enabled, without touching the
                        // stored preference.
                        gatewayResult.postValue(true)
                    } else {
                        // Outside start a failure posts empty text and leaves the preference
                        // unchanged.
                        gatewayErrorText.postValue("")
                    }
                })

    }

}
