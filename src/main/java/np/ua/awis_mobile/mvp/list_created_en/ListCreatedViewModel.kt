/*
 * Backs a screen that lists the internet documents created today and lets the user create an RfT
 * from a document number, add a waybill to an RfT or remove a document from one. Every network
 * call runs on the IO scheduler and delivers its result on the main thread, where it updates
 * LiveData fields the screen observes. The progressDialog, complete and errorMessage fields are
 * shared by the write operations, which report success only after a 1500 ms delay. Both
 * repositories must be injected before any method is called.
 */
package np.ua.awis_mobile.mvp.list_created_en

import android.content.Context
import android.os.Handler
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import javax.inject.Inject

import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.CreatedEnCurrentDay
import np.ua.awis_mobile.network.model.PredefinedValues
import np.ua.awis_mobile.network.model.model_util.Ref
import np.ua.awis_mobile.storage.db.DataBaseRepository
import np.ua.awis_mobile.storage.db.RfTDataSource
import np.ua.awis_mobile.storage.model.Task
import np.ua.awis_mobile.storage.model.TaskCost

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import ua.np.createewmodule.network.CreateEwApiHelper

class ListCreatedViewModel : ViewModel() {
    private val TAG = "ListCreatedViewModel"
    /**
     * Bound to the looper of the thread that constructs the ViewModel; it posts the delayed
     * success updates.
     */
    val handler = Handler()
    val listCreatedEn = MutableLiveData<ArrayList<CreatedEnCurrentDay>>()
    val isShowProgress = MutableLiveData<Boolean>()

    val progressDialog = MutableLiveData<Boolean>()
    val complete = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()

    /**
     * Field injection into a lateinit property, so any call made before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var commonRepository: CommonRepository

    @Inject
    lateinit var dbRepository: DataBaseRepository


    /**
     * Turns the progress flag on and replaces the whole list with the server result; on error only
     * the flag is cleared, so the list keeps its previous value.
     */
    fun loadCreatedEn() {
        isShowProgress.value = true
        commonRepository.getCreatedEnCurrentDay()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listCreatedEn.value = it
                isShowProgress.value = false
            }, {
                isShowProgress.value = false
                it.message
            })
    }

    fun getAllRfTTaskList(): List<Task> = dbRepository.getAllPickingTasks()

    fun createRfTByEwNumber(number: String) {
        commonRepository.createRfTByEwNumber(number)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // After 1500 ms, progressDialog is set to false and then complete to true, so
                // observers see the dialog close before the completion signal.
                handler.postDelayed({
                    progressDialog.value = false
                    complete.value = true
                },1500)
            }, {
                val messageTH = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                progressDialog.value = false
                errorMessage.value = messageTH
            })
    }

    fun addExpressWaybillToRfT(number: String, rftNumber: String) {
        // The repository takes the RfT number first and the waybill number second, the reverse of
        // this method's parameters.
        doRequest(commonRepository.addExpressWaybillToRfT(rftNumber, number))
    }

    /**return: first - поточний таск; second - тасккост; third - потрібно показувати кнопку чи ні*/
    fun getTaskTaskCostButton(number: String): Triple<Task, TaskCost, Boolean>? {
        // Returns a triple only when both the task and its cost are found by this number;
        // otherwise it logs which lookup failed and returns null. The flag is true only for
        // PENDING or PROCESSED status ids.
        dbRepository.getTaskByDocumentNumber(number)?.let { task ->
            dbRepository.getCostByTask(number)?.let { taskCost ->
                val onActiveRfT =
                    task.status == PredefinedValues.TMSTaskStatuses.PENDING.ref.id ||
                            task.status == PredefinedValues.TMSTaskStatuses.PROCESSED.ref.id
                return Triple(task, taskCost, onActiveRfT)
            } ?: Log.e(TAG, "taskCost == null;number:$number")
        } ?: Log.e(TAG, "task == null;number:$number")
        return null
    }

    fun deleteInternetDocument(context: Context, value: CreatedEnCurrentDay) {
        commonRepository.deleteEwFromRfT(value.Ref)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local record is deleted only after the server confirms the removal, and the
                // list is reloaded 1500 ms later.
                RfTDataSource.getInstance(context).deleteRfTInternetDocumentByNumber(value.Number)
                handler.postDelayed({
                    progressDialog.value = false
                    loadCreatedEn()
                },1500)
            }, {
                val message = CreateEwApiHelper.getErrorMessageFromThrowable(it)
                progressDialog.value = false
                errorMessage.value = message
            })
    }


    /**
     * Shared subscription for requests returning a Ref, with the same success and error handling
     * as createRfTByEwNumber.
     */
    private fun doRequest(createWaybill: Observable<Ref>) {
        createWaybill.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handler.postDelayed({
                    progressDialog.value = false
                    complete.value = true
                },1500)
            }, {
                val messageTH = CreateEwApiHelper.getErrorMessageFromThrowable(it, "error")
                progressDialog.value = false
                errorMessage.value = messageTH
            })
    }

}
