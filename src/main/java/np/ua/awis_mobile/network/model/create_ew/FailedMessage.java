/*
 * Pairs a barcode with the message explaining why that item failed.
 */
package np.ua.awis_mobile.network.model.create_ew;

public class FailedMessage {

    private String Barcode;
    private String Message;

    public String getMessage() {
        return Message;
    }

    public String getBarcode() {
        return Barcode;
    }
}
