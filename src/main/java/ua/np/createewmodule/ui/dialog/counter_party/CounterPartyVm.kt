/*
 * Searches contact persons by phone and records whether the search came back empty, which
 * CounterPartyDialog reads to choose what OK does.
 */
package ua.np.createewmodule.ui.dialog.counter_party

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ua.np.createewmodule.base.BaseCreateEwVm
import ua.np.createewmodule.data.dictionary.ContactPerson

class CounterPartyVm : BaseCreateEwVm<ContactPerson>() {

    private var searchDisposable: Disposable? = null

    fun directSearch(text: String) {
        // Keeps the query in text and searchedString before searching, so the view model holds the
        // number that was searched.
        this.text = text
        searchedString.value = text
        searchAction(text)
    }

    override fun searchAction(text: String) {
        isNothingFoundMode = false
        searchDisposable?.dispose()
        searchDisposable = api.getContactPersonsByPhone(text, "contactPerson")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty list or an error turns nothing-found mode on; it is reset at the
                    // start of each search so an old result does not carry over.
                    isNothingFoundMode = it.isEmpty()
                    updateListValue(it)
                }, {
                    isNothingFoundMode = true
                    updateListValue(null)
                })

    }

    override fun isNeedToRequestByTextChange(): Boolean {
        return false
    }
}
