package np.ua.awis_mobile.storage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects task id and status pairs. Items keep the order they were added in, and duplicates are
 * allowed.
 */
public class UpdateTaskRequest {

    private final List<UpdateTaskRequestItem> list;

    public UpdateTaskRequest() {
        list = new ArrayList<>();
    }

    public void addTask(String taskId, String status) {
        list.add(new UpdateTaskRequestItem(taskId, status));
    }

    public List<UpdateTaskRequestItem> getList() {
        return list;
    }

    /**
     * Inner (non-static) class, so each item holds a reference to its enclosing request.
     */
    public class UpdateTaskRequestItem {
        private final String task;
        private final String status;

        public UpdateTaskRequestItem(String task, String status) {
            this.task = task;
            this.status = status;
        }

        public String getTaskId() {
            return task;
        }
    }
}
