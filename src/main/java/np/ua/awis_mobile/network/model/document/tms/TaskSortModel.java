package np.ua.awis_mobile.network.model.document.tms;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Order of the tasks in processed groups, sent to TMS/MyTasks/TasksOrder as {"data":{"Tasks":[ids]}}.
 */
public class TaskSortModel {

    @SerializedName("Tasks")
    private ArrayList<String> data;

    public TaskSortModel(ArrayList<String> taskIds) {
        data = taskIds;
    }

    public ArrayList<String> getData() {
        return data;
    }
}
