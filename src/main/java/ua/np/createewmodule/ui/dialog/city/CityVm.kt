/*
 * Runs settlement searches for CityDialog and publishes each result through updateListValue.
 */
package ua.np.createewmodule.ui.dialog.city

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.address.Settlement

class CityVm : BaseCreateEwVm<Settlement>() {

    private var searchDisposable: Disposable? = null

    override fun searchAction(text: String) {
        // Disposing the previous request lets only the latest query update the list, so an older
        // reply never overwrites a newer one; on error the list is set to null.
        searchDisposable?.dispose()
        searchDisposable = api.getSettlements(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    updateListValue(list.settlementList)
                }, {
                    updateListValue(null)
                })

    }


}
