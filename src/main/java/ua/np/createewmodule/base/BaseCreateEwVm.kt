/*
 * Debounced search view model: search stores the text and, while text-driven search is on,
 * restarts a delayed runnable that publishes the text to searchedString and calls the subclass's
 * searchAction, whose results go through updateListValue into dataList. Text that is too short
 * cancels the pending search and publishes an empty string instead.
 */
package ua.np.createewmodule.base

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import ua.np.createewmodule.network.CreateEwApi

abstract class BaseCreateEwVm<T : Any> : ViewModel() {

    @Inject protected lateinit var api: CreateEwApi

    private val handler = Handler()
    protected lateinit var text: String
    val searchedString = MutableLiveData<String>()
    val dataList = MutableLiveData<List<T>>()
    var isNothingFoundMode = false

    abstract fun searchAction(text: String)

    protected fun updateListValue(result: List<T>?) {
        // A null result becomes an empty list, so observers show the nothing-found state.
        dataList.value = result ?: emptyList()
    }

    fun search(text: String) {
        this.text = text
        if(isNeedToRequestByTextChange()){
            stopRequestRunnable()
            // With the defaults, typing "abc" with less than 500 ms between keys sends one request
            // for "abc", 500 ms after the last key.
            if (text.length >= getMinSearchedLength()) {
                runRequestRunnable()
            } else {
                searchedString.value = ""
            }
        }

    }

    /**
     * Runnable which is needed to not send a request on every letter or digit
     */
    private val mRequestRunnable = object : Runnable {
        override fun run() {
            searchedString.value = text
            searchAction(text)
        }
    }

    private fun runRequestRunnable() {
        handler.postDelayed(mRequestRunnable, getRequestTime())
    }

    fun stopRequestRunnable() {
        handler.removeCallbacks(mRequestRunnable)
    }

    open fun getMinSearchedLength(): Int {
        return 3
    }

    open fun getRequestTime(): Long {
        return 500L
    }

    open fun isNeedToRequestByTextChange(): Boolean {
        return true
    }
}
