/*
 * Parses a "start - end" text value into separate start and end strings, and into epoch millis for
 * each on today's date, and passes itself between Android components as a Parcelable. Each call
 * splits the value on "-" again; clock times are then split on ":" and applied to the current date
 * in the default time zone. A malformed value is logged and falls back to the whole value for the
 * string getters, or to -1 for the millis getters.
 */
package np.ua.awis_mobile.network.model.predict

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.google.gson.annotations.SerializedName

import java.util.Calendar

import np.ua.awis_mobile.network.model.model_util.Ref

data class PredictTimeInterval(
    @SerializedName("Interval")
    val interval: Ref,
    @SerializedName("Value")
    val value: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null from either read
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PredictTimeInterval::class.java.classLoader)!!,
        parcel.readString()!!
    ) {
    }

    fun getTimeIntervalStart(): String {
        // For "09:00 - 12:00" the split gives "09:00 " and " 12:00", which are then trimmed; no
        // dash or more than one dash returns the whole value instead.
        val split = value.split("-")
        return if(split.size == 2){
            split[0].trim()
        }else {
            Log.e("PredictTimeInterval", "split.size:" + split.size)
            value
        }
    }

    fun getTimeIntervalEnd(): String {
        val split = value.split("-")
        return if(split.size == 2){
            split[1].trim()
        }else {
            Log.e("PredictTimeInterval", "split.size:" + split.size)
            value
        }
    }

    /**
     * Compares the trimmed parts, so the arguments must have no surrounding spaces to match.
     */
    fun isEqualToStartEnd(startInterval: String, endInterval: String): Boolean{
        return getTimeIntervalStart() == startInterval &&
                getTimeIntervalEnd() == endInterval
    }

    fun getTimeIntervalStartMillis(): Long{
        val calendar = Calendar.getInstance()
        val timeIntervalStart = getTimeIntervalStart()
        val split = timeIntervalStart.split(":")
        // For "09:00" this sets 9 h 0 min, 0 s and 0 ms on today's date; a fallback like
        // "09:00-12:00-13:00" has three colon parts and gives -1, and a non-numeric part makes
        // toInt throw.
        return if(split.size == 2){
            val hourOfDay = split[0].toInt()
            val minute = split[1].toInt()
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.timeInMillis
        }else {
            Log.e("PredictTimeInterval", "split:" + timeIntervalStart)
            -1L
        }
    }

    /**
     * Works like the start version, so an end such as "02:00" after a start of "22:00" lands
     * earlier on the same day, not on the next one.
     */
    fun getTimeIntervalEndMillis(): Long{
        val calendar = Calendar.getInstance()
        val timeIntervalEnd = getTimeIntervalEnd()
        val split = timeIntervalEnd.split(":")
        return if(split.size == 2){
            val hourOfDay = split[0].toInt()
            val minute = split[1].toInt()
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.timeInMillis
        }else {
            Log.e("PredictTimeInterval", "split:" + timeIntervalEnd)
            -1L
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(interval, flags)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PredictTimeInterval> {
        override fun createFromParcel(parcel: Parcel): PredictTimeInterval {
            return PredictTimeInterval(parcel)
        }

        override fun newArray(size: Int): Array<PredictTimeInterval?> {
            return arrayOfNulls(size)
        }
    }


}
