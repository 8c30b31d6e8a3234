/*
 * Reports success only when the canceled list is non-empty and the errors list exists but is
 * empty.
 */
package np.ua.awis_mobile.storage.model;

import java.util.List;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class TaskCancelResult {

    private List<Ref> canceled;

    private List<Ref> errors;

    public boolean isSuccess() {
        return canceled != null && errors != null && canceled.size() > 0 && errors.size() == 0;
    }
}
