/*
 * Response listing succeeded items as plain strings and failed ones as FailedMessage entries, each
 * pairing a barcode with its message.
 */
package np.ua.awis_mobile.network.model.create_ew;

import java.util.List;

public class FilledOnBaseInternetDocumentResponse {

    private List<String> successed;
    private List<FailedMessage> failed;

    public List<String> getSuccessed() {
        return successed;
    }

    public List<FailedMessage> getFailed() {
        return failed;
    }
}
