/*
 * Models a shift document from the server, with its vehicle, employee, timestamp, flags and list
 * of tasks, bound by Gson through the SerializedName keys. Through Objectable it reports a fixed
 * object name and request path. getRef supplies a Ref even when the JSON had none.
 */
package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import np.ua.awis_mobile.network.model.model_util.JsonDateAdapter;
import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class TmsShift implements Objectable {
    private static final String objectName = "Document.TMSShiftDFC";

    @SerializedName("Ref")
    private Ref ref;

    @SerializedName("Number")
    private String number;

    @SerializedName("Vehicle")
    private Ref vehicle;

    @SerializedName("VehicleExternalId")
    private String vehicleExternalId;

    @SerializedName("Employee")
    private Ref employee;

    @JsonAdapter(JsonDateAdapter.class)
    @SerializedName("DateTime")
    private Date dateTime;

    @SerializedName("Posted")
    private Boolean posted;

    @SerializedName("DeletionMark")
    private Boolean deletionMark;

    @SerializedName("currentTime")
    private String currentTime;

    @SerializedName("deletedTasks")
    private ArrayList<String> deletedTasks;

    /**
     * Starts as an empty list, so a response without a Tasks key still yields a non-null list. An
     * explicit JSON null replaces it with null.
     */
    @SerializedName("Tasks")
    protected ArrayList<TmsTask> tasks = new ArrayList<>();


    public ArrayList<TmsTask> getTasks() {
        return tasks;
    }

    public ArrayList<String> getDeletedTasks() {
        return deletedTasks;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public Ref getVehicle() {
        return vehicle;
    }


    @Override
    public Ref getRef() {
        // Builds a Ref from this object once and caches it, so later calls return the same
        // instance.
        if (ref == null)
            ref = new Ref(this);
        return ref;
    }

    public String getNumber() {
        return number;
    }

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/TMS/MyShift";
    }
}
