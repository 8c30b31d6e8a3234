/*
 * Runs street searches for one settlement through the api and publishes the results to the
 * dialog's list on the main thread.
 */
package ua.np.createewmodule.ui.dialog.street

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.address.Street

class StreetVm : BaseCreateEwVm<Street>() {

    lateinit var settlement: String

    private var searchDisposable: Disposable? = null

    override fun searchAction(text: String) {
            val testObservable = api.getStreets(settlement, text);
            // Cancelling the previous request means a slower, earlier response cannot replace the
            // results for newer text.
            searchDisposable?.dispose()
            searchDisposable = testObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ streetListData ->
                        updateListValue(streetListData.streetList)
                    }, {
                        // A failed request is passed to updateListValue as null.
                        updateListValue(null)
                    })
    }
}
