/*
 * Read-only success flag and integer error code of an e-receipt operation.
 */
package np.ua.awis_mobile.network.model.ereceipt;

public class EReceiptStatus {
    private boolean status;
    private int errorCode;

    public boolean isStatusSuccessful() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
