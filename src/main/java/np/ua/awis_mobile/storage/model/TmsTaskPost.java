package np.ua.awis_mobile.storage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.document.tms.TmsTask;
import np.ua.awis_mobile.network.model.document.tms.TmsTaskPatternModel;

/**
 * Task body for upload, with the chosen template nested under "RequestForTransportationTemplate".
 */
public class TmsTaskPost extends TmsTask {

    @Expose
    @SerializedName("RequestForTransportationTemplate")
    private TmsTaskPatternModel mPattern;

    public TmsTaskPost(Task task, TaskPattern pattern) {
        this.id = task.getTaskId();
        this.annotation = task.getAnnotation();
        this.address = task.getFullAddress();
        this.phone = task.getPhone();
        this.placesAmount = task.getPlacesAmount();
        this.weight = task.getWeight();

        // The two nulls fill constructor slots for which TaskPattern offers no getter.
        mPattern = new TmsTaskPatternModel(pattern.getRef(),
                pattern.getCode(),
                pattern.getDescription(),
                null, null,
                pattern.getPhoneNumber(),
                pattern.getCity(),
                pattern.getCounterParty(),
                pattern.getAddress(),
                pattern.getContactName(),
                pattern.getId());

    }

}
