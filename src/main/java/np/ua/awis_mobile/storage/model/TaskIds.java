/*
 * Wraps a list of task id strings exposed through getTasksIds.
 */
package np.ua.awis_mobile.storage.model;

import java.util.List;

public class TaskIds {
    private List<String> Tasks;

    public List<String> getTasksIds() {
        return Tasks;
    }
}
