/*
 * Carries a counterparty reference, its EDRPOU code and a full name. Gson fills these from the
 * Counterparty, EDRPOU and Fio keys, and the class can be passed between Android components as a
 * Parcelable.
 */
package np.ua.awis_mobile.storage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class ComplianceConditionsResp implements Parcelable {
    @SerializedName("Counterparty")
    private Ref mRef;
    @SerializedName("EDRPOU")
    private String mEDRPOU;
    @SerializedName("Fio")
    private String mFullName;

    public Ref getRef() {
        return mRef;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getEDRPOU() {
        return mEDRPOU;
    }

    public ComplianceConditionsResp(Parcel in) {
        // Reads the fields in the exact order writeToParcel writes them: reference, then EDRPOU,
        // then full name; changing one order without the other mixes up the values.
        mRef = in.readParcelable(Ref.class.getClassLoader());
        mEDRPOU = in.readString();
        mFullName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mRef, i);
        parcel.writeString(mEDRPOU);
        parcel.writeString(mFullName);
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public ComplianceConditionsResp createFromParcel(Parcel source) {
            return new ComplianceConditionsResp(source);
        }

        @Override
        public ComplianceConditionsResp[] newArray(int size) {
            return new ComplianceConditionsResp[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
