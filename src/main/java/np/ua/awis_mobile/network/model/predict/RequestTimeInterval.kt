/*
 * Request body pairing a task reference and an interval reference under "Task" and "Interval"; the
 * second constructor wraps a bare task id in a Ref with fixed type strings.
 */
package np.ua.awis_mobile.network.model.predict

import com.google.gson.annotations.SerializedName

import np.ua.awis_mobile.network.model.model_util.Ref

data class RequestTimeInterval(
    @SerializedName("Task")
    val task: Ref,
    @SerializedName("Interval")
    val interval: Ref
){
    constructor(taskRefId: String, interval: Ref) : this(
        task = Ref("Ref", "Document.TMSTask", taskRefId, ""),
        interval = interval
    )
}
