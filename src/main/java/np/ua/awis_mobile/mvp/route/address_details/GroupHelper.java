/*
 * Describes one row of the task list: a view type, and either a single task-and-cost pair to
 * display or a list of such pairs for a group. Both may be null, and the class itself enforces no
 * link between them and the type.
 */
package np.ua.awis_mobile.mvp.route.address_details;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.List;

import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskCost;

public class GroupHelper {
    private final int mViewType;
    Pair<Task, TaskCost> mViewPresentation;
    List<Pair<Task, TaskCost>> mListTasks;

    public GroupHelper(int type,
                       @Nullable Pair<Task, TaskCost> viewPresentation,
                       @Nullable List<Pair<Task, TaskCost>> listTasks) {
        this.mViewType = type;
        this.mViewPresentation = viewPresentation;
        this.mListTasks = listTasks;
    }

    public int getViewType() {
        return mViewType;
    }

    public Pair<Task, TaskCost> getViewPresentation() {
        return mViewPresentation;
    }

    public List<Pair<Task, TaskCost>> getListTasks() {
        return mListTasks;
    }
}
