/*
 * Floor-lifting service with an optional number of floors, filled from "Floors" and compared,
 * hashed and parcelled after the AdditionalService state.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.additional_services;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * Lifting the cargo to a floor.
 */
public class LiftingOnTheFloor extends AdditionalService implements Parcelable {

    @SerializedName("Floors")
    private Integer floors;

    /**
     * A missing value reads as 0.
     */
    public int getFloors() {
        return floors == null ? 0 : floors;
    }

    public void setFloors(int floors) {
        // The setter always stores a boxed non-null value, so after any call to it equals no
        // longer sees a null floor count.
        this.floors = floors;
    }

    public LiftingOnTheFloor() {
    }

    public LiftingOnTheFloor(boolean isOrdered) {
        setOrdered(isOrdered);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(floors, ((LiftingOnTheFloor) o).floors);
    }

    @Override
    public int hashCode() {
        // With a super hash of 5 and 3 floors the result is 31 * 5 + 3 = 158; a null floor count
        // adds 0.
        return 31 * super.hashCode() + Objects.hashCode(floors);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(floors);
    }

    protected LiftingOnTheFloor(Parcel in) {
        super(in);
        // Reads after super(in), matching writeToParcel, which wrote the parent's fields first.
        floors = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiftingOnTheFloor> CREATOR = new Parcelable.Creator<LiftingOnTheFloor>() {
        @Override
        public LiftingOnTheFloor createFromParcel(Parcel source) {
            return new LiftingOnTheFloor(source);
        }

        @Override
        public LiftingOnTheFloor[] newArray(int size) {
            return new LiftingOnTheFloor[size];
        }
    };
}
