/*
 * Serializable service entry whose Ref and Description come from deserialization, while Value and
 * the two payer flags are set afterwards by callers. The Ref string is compared against fixed
 * identifiers to decide whether a payer choice applies and how the service ranks.
 */
package np.ua.awis_mobile.network.model.create_ew;

import java.io.Serializable;

public class AvailableServices implements Serializable {

    private String Ref;

    private String Description;

    /**
     * Starts as an empty string, so getValue returns a non-null string before any setValue call.
     */
    private String Value = "";

    /**
     * True until disableDefaultPayer is called; nothing in this class sets it back.
     */
    private boolean mDefaultPayer = true;

    private boolean mIsPayerSender;

    public String getRef() {
        return Ref;
    }

    public String getDescription() {
        return Description;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getValue() {
        return Value;
    }

    public boolean isPayerSender() {
        return mIsPayerSender;
    }

    public void setPayerSender(boolean payerSender) {
        mIsPayerSender = payerSender;
    }

    public void disableDefaultPayer() {
        this.mDefaultPayer = false;
    }

    public boolean isDefaultPayer() {
        return mDefaultPayer;
    }

    // services for which the payer can be chosen
    public boolean isPayerVisible() {
        // A null Ref throws here and in getSortIndex, since equals is called on the field itself.
        return Ref.equals("ce8cf795-ce07-4d69-bc09-92084e48ea5c")
                || Ref.equals("03d84c13-51c5-11e8-a3de-005056b2fc3d")
                || Ref.equals("03d84c46-51c5-11e8-a3de-005056b2fc3d")
                || Ref.equals("25ac32e5-51c5-11e8-a3de-005056b2fc3d");
    }

    public Integer getSortIndex() {
        // Ranks a fixed set of five identifiers from 10 down to 6 in the order tested, and any
        // other Ref gives 0. For example, the first identifier listed returns 10. The four
        // identifiers checked in isPayerVisible are among these five.
        if (Ref.equals("ce8cf795-ce07-4d69-bc09-92084e48ea5c"))
            return 10;
        else if (Ref.equals("fbd59825-97c8-47b5-8876-2a035fc9245f"))
            return 9;
        else if (Ref.equals("03d84c13-51c5-11e8-a3de-005056b2fc3d"))
            return 8;
        else if (Ref.equals("03d84c46-51c5-11e8-a3de-005056b2fc3d"))
            return 7;
        else if (Ref.equals("25ac32e5-51c5-11e8-a3de-005056b2fc3d"))
            return 6;
        else
            return 0;
    }

}
