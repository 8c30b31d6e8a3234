package np.ua.awis_mobile.mvp.web_fragments

import androidx.lifecycle.Observer

internal class CreateEnObserver(private val callback: CreateEnCallback) : Observer<String> {
    override fun onChanged(value: String) {
        // Runs on every formId change and fills with the same idNumber each time.
        callback.viewModel.fillEn(callback.idNumber)
        System.out.println("formId.observeForever")
    }
}
