/*
 * Builds the list of backward-delivery express waybills for one task, reusing entries cached as
 * JSON in the task and fetching the rest from the server one at a time. getEws loads the task,
 * indexes its cached entries by refId, and starts loadEw at index 0. loadEw and checkNext then
 * walk bdInfoList in order: each item is taken from the cache, built from its own fields when it
 * has no refId, or requested with api.getEwByRefId. Past the last item the collected list is
 * written back into the task and loadingComplete is set to true, while a failed request sets error
 * and ends the walk. taskId and bdInfoList must be assigned before getEws is called.
 */
package np.ua.awis_mobile.mvp.route.task_details.backward_delivery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import javax.inject.Inject
import np.ua.awis_mobile.network.api.CommonRepository
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel
import np.ua.awis_mobile.storage.db.DataBaseRepository
import np.ua.awis_mobile.storage.model.BackwardDeliveryEw
import np.ua.awis_mobile.storage.model.Task
import org.json.JSONArray
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BackwardDeliveryInfoVm : ViewModel() {

    @Inject lateinit var db: DataBaseRepository
    @Inject lateinit var api: CommonRepository

    /**
     * Both must be set before getEws; the order of bdInfoList decides the order of
     * backwardDeliveryEwList.
     */
    lateinit var taskId: String
    lateinit var bdInfoList : ArrayList<BackwardDeliveryInfoData>

    private val gson = Gson()

    /**
     * The result, filled in bdInfoList order and cleared at the start of each getEws.
     */
    val backwardDeliveryEwList = ArrayList<BackwardDeliveryEw>()
    /**
     * Cached entries keyed by refId; getEws does not clear it, so entries parsed on an earlier
     * call stay in it.
     */
    private val refIdToBackwardDeliveryEwMap = HashMap<String, BackwardDeliveryEw>()

    val error = MutableLiveData<Boolean>()
    val loadingComplete = MutableLiveData<Boolean>()

    private var task : Task? = null

    /**
     * Position of the next bdInfoList item, moved forward only by checkNext.
     */
    private var loadIndex = 0

    /**
     * The request in flight, released when a new load starts (a recreated view starts one), so
     * its answer can't add to the new list.
     */
    private var subscription: Subscription? = null

    fun getEws() {
        subscription?.unsubscribe()
        backwardDeliveryEwList.clear()
        // When no task is found, the cache gets nothing new and saveBackwardDeliveryEwList stores
        // nothing.
        task = db.getTaskByIdWithoutException(taskId)
        task?.apply {
            if (!this.linkedBackwardDeliveryJson.isNullOrEmpty()) {
                try {
                    // The stored value is an array of strings, each a Gson-serialized
                    // BackwardDeliveryEw, the form saveBackwardDeliveryEwList writes.
                    val jsonArray = JSONArray(linkedBackwardDeliveryJson)
                    for (i in 0 until jsonArray.length()) {
                        val backwardDeliveryEwJsonString = jsonArray.getString(i)
                        val backwardDeliveryEw = gson.fromJson(backwardDeliveryEwJsonString, BackwardDeliveryEw::class.java)
                        // Entries without refId are skipped; for a repeated refId the later entry
                        // replaces the earlier one.
                        if (backwardDeliveryEw != null  && !backwardDeliveryEw.refId.isNullOrEmpty()) {
                            refIdToBackwardDeliveryEwMap[backwardDeliveryEw.refId] = backwardDeliveryEw
                        }
                    }
                } catch (e: Exception) {
                    // On a parse error the entries read before it stay in the map and loading
                    // still goes on.
                    e.printStackTrace()
                }
            }
        }

        loadIndex = 0
        loadEw()
    }

    private fun loadEw() {

        when {
            // Reached directly only when bdInfoList is empty, which saves an empty list and
            // completes at once.
            loadIndex >= bdInfoList.size -> {
                //finish loading EWs
                loadIndex = 0
                saveBackwardDeliveryEwList()
                loadingComplete.value = true
            }
            else -> {
                val ewRefId = bdInfoList[loadIndex].ewRefId
                val refId = bdInfoList[loadIndex].refId
                val ewTypeId = bdInfoList[loadIndex].typeId
                val ewTypeDescription = bdInfoList[loadIndex].typeDescription

                val backwardDeliveryEw = refIdToBackwardDeliveryEwMap[refId]

                when {
                    backwardDeliveryEw != null -> {
                        backwardDeliveryEwList.add(backwardDeliveryEw)
                        checkNext()
                    }
                    // An item without refId needs no request; it keeps only its own ewRefId and
                    // type fields.
                    refId.isNullOrEmpty() -> {
                        backwardDeliveryEwList.add(
                                BackwardDeliveryEw(
                                        ewRefId = ewRefId,
                                        typeId = ewTypeId,
                                        typeDescription = ewTypeDescription
                                )
                        )
                        checkNext()
                    }
                    else -> {
                        // Only one request is in flight at a time, since the next item starts only
                        // from checkNext after this answer.
                        subscription = api.getEwByRefId(refId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    if (it.isSuccessful) {
                                        val responseBody = CommonRepository.getResponse(it)
                                        try {
                                            // The body must be a JSON object with a "data" object;
                                            // if parsing fails, this item is left out but the walk
                                            // still moves on.
                                            val data = JSONObject(responseBody).getJSONObject("data")
                                            val expressWaybill = gson.fromJson(data.toString(), ExpressWaybillModel::class.java)
                                            expressWaybill?.apply {
                                                val expressWaybillRefId = this.ref?.id ?: ""
                                                val number = this.number
                                                val sender = this.sender?.name ?: ""
                                                val senderAddress = this.sender?.address?.name ?: ""
                                                val recipient = this.recipient?.name ?: ""
                                                val recipientAddress = this.recipient?.address?.name ?: ""
                                                val barcodes = this.barcodes

                                                // Unlike the no-refId branch, ewRefId and the type
                                                // fields stay empty here.
                                                val bdEw = BackwardDeliveryEw(
                                                        ewRefId = "",
                                                        refId = expressWaybillRefId,
                                                        typeId = "",
                                                        typeDescription = "",
                                                        number = number,
                                                        senderFio = sender,
                                                        senderAddress = senderAddress,
                                                        recipientFio = recipient,
                                                        recipientAddress = recipientAddress,
                                                        barcodeList = barcodes
                                                )
                                                backwardDeliveryEwList.add(bdEw)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        checkNext()
                                    } else {
                                        // No checkNext on this path, so loading stops and
                                        // loadingComplete is not set.
                                        error.value = true
                                    }
                                }, {
                                    // Network errors end the walk the same way.
                                    error.value = true
                                })
                    }
                }
            }
        }
    }

    private fun checkNext() {
        // With three items, the third call moves loadIndex to 3, which equals the size, so the
        // list is saved.
        loadIndex++
        if (loadIndex >= bdInfoList.size) {
            saveBackwardDeliveryEwList()
            loadingComplete.value = true
        } else {
            loadEw()
        }
    }

    private fun saveBackwardDeliveryEwList() {
        // Each entry is stored as a JSON string inside the array, matching what getEws parses.
        val array = JSONArray()
        backwardDeliveryEwList.forEach {
            val bwEwJson = gson.toJson(it, BackwardDeliveryEw::class.java)
            array.put(bwEwJson)
        }
        task?.apply {
            linkedBackwardDeliveryJson = array.toString()
            // Runs only when getEws found the task.
            db.saveTask(task!!)
        }
    }

}
