/*
 * Reports a cancel request as successful when the canceled list is non-empty; errors are not
 * consulted.
 */
package np.ua.awis_mobile.storage.model;

import java.util.List;

public class CancelEwResponse {
    private List<Object> errors;
    private List<Object> canceled;

    public boolean isSuccessful() {
        return canceled.size() > 0;
    }
}
