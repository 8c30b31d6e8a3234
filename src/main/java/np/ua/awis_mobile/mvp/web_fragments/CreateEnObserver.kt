package np.ua.awis_mobile.mvp.web_fragments

import androidx.lifecycle.Observer

internal class CreateEnObserver(private val callback: CreateEnCallback) : Observer<String> {
    override fun onChanged(value: String) {
        // Runs once formId is set: it stops observing and fills with idNumber. An empty formId
        // (LiveData hands the current value over at once) keeps it waiting.
        if (value.isEmpty()) return
        callback.viewModel.formId.removeObserver(this)
        callback.viewModel.fillEn(callback.idNumber)
        System.out.println("formId.observeForever")
    }
}
