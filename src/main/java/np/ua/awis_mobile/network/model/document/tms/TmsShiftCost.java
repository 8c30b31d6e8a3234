/*
 * Wraps a list of Cost entries under the JSON key data. Gson binds it by field name because no
 * SerializedName is set. The class reports its object name and request path through Objectable.
 */
package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import np.ua.awis_mobile.network.model.model_util.Objectable;
import np.ua.awis_mobile.network.model.model_util.Ref;

public class TmsShiftCost implements Objectable {
    private static final String objectName = "Document.TMSTask.TaskCost";

    @Expose
    private ArrayList<Cost> data;

    public ArrayList<Cost> getData() {
        return data;
    }


    @Override
    public Ref getRef() {
        // There is no reference of its own, so this always returns null and callers of getRef must
        // allow for that.
        return null;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    public static String getObjectClassName() {
        return objectName;
    }

    @Override
    public String getRequestPath() {
        return "/TMS/MyTasks/TaskCost";
    }

}
