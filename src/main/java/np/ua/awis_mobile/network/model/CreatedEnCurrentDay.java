/*
 * Plain holder for a document record whose public field names match the JSON keys, with two checks
 * derived from its string fields.
 */
package np.ua.awis_mobile.network.model;

import android.text.TextUtils;

public class CreatedEnCurrentDay {
    public String Ref;
    public String Number;
    public String DateTime;
    public String DocumentRequestForTransportationRef;
    public String DocumentRequestForTransportationNumber;
    public String BackwardDelivery;
    public String Address;


    public void setRef(String ref) {
        Ref = ref;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDocumentRequestForTransportationNumber() {
        return DocumentRequestForTransportationNumber;
    }

    public String getDocumentRequestForTransportationRef() {
        return DocumentRequestForTransportationRef;
    }

    /**
     * True when the request-for-transportation number is null or an empty string, as
     * TextUtils.isEmpty treats both the same.
     */
    public boolean isRfTEmpty() {
        return TextUtils.isEmpty(DocumentRequestForTransportationNumber);
    }

    /**
     * Any value other than the exact string "0" counts as a backward delivery, so "1" and "yes"
     * both give true.
     */
    public boolean isBackwardDelivery() {
        return !BackwardDelivery.equals("0");
    }


}
