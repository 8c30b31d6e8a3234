/*
 * Carries completion counts for delivering and picking work. The counts are either read by Gson
 * from the annotated JSON keys or built from ints by the second constructor, and the object is
 * passed between components as a Parcelable. All fields are boxed Integers, so a JSON object
 * without a key leaves that count null, and the parcel methods use writeValue and readValue to
 * keep such nulls. The nine fields are written and read in one fixed order.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskStatistic implements Parcelable {
    @Expose
    @SerializedName("CompletionPercentage")
    private Integer completionPercentage;

    @Expose
    @SerializedName("DeliveringTotalCount")
    private Integer deliveringTotalCount;

    @Expose
    @SerializedName("DeliveringCompleted")
    private Integer deliveringCompleted;

    @Expose
    @SerializedName("DeliveringCancelled")
    private Integer deliveringCancelled;

    @Expose
    @SerializedName("DeliveringLeft")
    private Integer deliveringLeft;

    @Expose
    @SerializedName("PickingTotalCount")
    private Integer pickingTotalCount;

    @Expose
    @SerializedName("PickingCompleted")
    private Integer pickingCompleted;

    @Expose
    @SerializedName("PickingCancelled")
    private Integer pickingCancelled;

    @Expose
    @SerializedName("PickingLeft")
    private Integer pickingLeft;

    /**
     * Used by Gson, so every count starts null until the JSON sets it.
     */
    public TaskStatistic() {}

    /**
     * The percentage is taken as given. Each left count is its total less completed and cancelled;
     * for example dTotalCount 10 with dCompleted 4 and dCanceled 1 gives deliveringLeft 5.
     */
    public TaskStatistic(int percentage, int dTotalCount, int dCompleted, int dCanceled,
                         int pTotalCount, int pCompleted, int pCanceled) {
        // Stored as given, since nothing here derives the percentage from the counts below or
        // checks it against them.
        completionPercentage = percentage;

        deliveringTotalCount = dTotalCount;
        deliveringCompleted = dCompleted;
        deliveringCancelled = dCanceled;
        // No bounds are checked, so a total of 3 with 2 completed and 2 cancelled stores -1.
        deliveringLeft = dTotalCount - dCompleted - dCanceled;

        pickingTotalCount = pTotalCount;
        pickingCompleted = pCompleted;
        pickingCancelled = pCanceled;
        pickingLeft = pTotalCount - pCompleted - pCanceled;
    }

    /**
     * Reads the nine values in the order writeToParcel writes them, and a null written there reads
     * back as null here.
     */
    protected TaskStatistic(Parcel in) {
        completionPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
        deliveringTotalCount = (Integer) in.readValue(Integer.class.getClassLoader());
        deliveringCompleted = (Integer) in.readValue(Integer.class.getClassLoader());
        deliveringCancelled = (Integer) in.readValue(Integer.class.getClassLoader());
        deliveringLeft = (Integer) in.readValue(Integer.class.getClassLoader());
        pickingTotalCount = (Integer) in.readValue(Integer.class.getClassLoader());
        pickingCompleted = (Integer) in.readValue(Integer.class.getClassLoader());
        pickingCancelled = (Integer) in.readValue(Integer.class.getClassLoader());
        pickingLeft = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TaskStatistic> CREATOR = new Creator<TaskStatistic>() {
        @Override
        public TaskStatistic createFromParcel(Parcel in) {
            return new TaskStatistic(in);
        }

        @Override
        public TaskStatistic[] newArray(int size) {
            return new TaskStatistic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeValue(completionPercentage);
        dest.writeValue(deliveringTotalCount);
        dest.writeValue(deliveringCompleted);
        dest.writeValue(deliveringCancelled);
        dest.writeValue(deliveringLeft);
        dest.writeValue(pickingTotalCount);
        dest.writeValue(pickingCompleted);
        dest.writeValue(pickingCancelled);
        dest.writeValue(pickingLeft);
    }

    /**
     * The getters return the boxed value, so callers must handle null before unboxing into an int.
     */
    public Integer getCompletionPercentage() {
        return completionPercentage;
    }

    public Integer getDeliveringCancelled() {
        return deliveringCancelled;
    }

    public Integer getDeliveringCompleted() {
        return deliveringCompleted;
    }

    public Integer getDeliveringLeft() {
        return deliveringLeft;
    }

    public Integer getDeliveringTotalCount() {
        return deliveringTotalCount;
    }

    public Integer getPickingCancelled() {
        return pickingCancelled;
    }

    public Integer getPickingCompleted() {
        return pickingCompleted;
    }

    public Integer getPickingLeft() {
        return pickingLeft;
    }

    public Integer getPickingTotalCount() {
        return pickingTotalCount;
    }
}
