/*
 * Pairs a request reference with its list of recipient entries. The list is parsed from JSON by
 * getInstanceFromJsonString and passed between components as a Parcelable. writeToParcel writes
 * the ref and then the typed list, and the Parcel constructor reads them back in that order using
 * the Ref and RecipientData CREATORs.
 */
package np.ua.awis_mobile.network.model.document.tms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class RequestForTransportation implements Parcelable {
    @Expose
    @SerializedName("Ref")
    protected Ref mRef;

    @Expose
    @SerializedName("RecipientsData")
    protected List<RecipientData> mRecipientsData;

    public RequestForTransportation(Ref ref, List<RecipientData> recipientsData){
        mRef = ref;
        mRecipientsData = recipientsData;
    }

    public RequestForTransportation(){}

    protected RequestForTransportation(Parcel in) {
        mRef = in.readParcelable(Ref.class.getClassLoader());
        mRecipientsData = in.createTypedArrayList(RecipientData.CREATOR);
    }

    public static final Creator<RequestForTransportation> CREATOR = new Creator<RequestForTransportation>() {
        @Override
        public RequestForTransportation createFromParcel(Parcel in) {
            return new RequestForTransportation(in);
        }

        @Override
        public RequestForTransportation[] newArray(int size) {
            return new RequestForTransportation[size];
        }
    };

    public static RequestForTransportation getInstanceFromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RequestForTransportation.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeParcelable(mRef, i);
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null.
        dest.writeTypedList(mRecipientsData);
    }

    public Ref getRef() {
        return mRef;
    }

    public List<RecipientData> getRecipientsData() {
        return mRecipientsData;
    }
}
