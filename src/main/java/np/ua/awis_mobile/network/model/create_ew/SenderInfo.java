/*
 * Serializable sender snapshot that keeps display names next to their reference ids for
 * settlement, address and counterparty, plus contact name and phone. It is built either from eight
 * explicit strings or from a stored RftInfo. In the RftInfo case, the settlement, address and
 * counterparty values are each turned into a Ref and split into a name and an id.
 */
package np.ua.awis_mobile.network.model.create_ew;

import java.io.Serializable;

import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.storage.model.RftInfo;

public class SenderInfo implements Serializable {

    private String mSettlement;
    private String mSettlementRefId;
    private String mAddress;
    private String mAddressRefId;
    private String mCounterParty;
    private String mCounterPartyRefId;
    private String mPhone;
    private String mName;


    /**
     * The arguments end with name and then phone, the reverse of the field order, so callers must
     * pass the name seventh and the phone eighth.
     */
    public SenderInfo(String mSettlement, String mSettlementRefId, String mAddress, String mAddressRefId, String mCounterParty, String mCounterPartyRefId, String mName, String mPhone) {
        this.mSettlement = mSettlement;
        this.mSettlementRefId = mSettlementRefId;
        this.mAddress = mAddress;
        this.mAddressRefId = mAddressRefId;
        this.mCounterParty = mCounterParty;
        this.mCounterPartyRefId = mCounterPartyRefId;
        this.mName = mName;
        this.mPhone = mPhone;
    }

    public SenderInfo(RftInfo rftInfo) {
        // A fresh Ref is built for each value and dropped once its name and id are copied out; the
        // object keeps no Ref itself.
        Ref refSettlement = new Ref(rftInfo.getSettlement());
        this.mSettlement = refSettlement.getName();
        this.mSettlementRefId = refSettlement.getId();
        Ref refAddress = new Ref(rftInfo.getAddress());
        this.mAddress = refAddress.getName();
        this.mAddressRefId = refAddress.getId();
        Ref refCounterParty = new Ref(rftInfo.getCounterParty());
        this.mCounterParty = refCounterParty.getName();
        this.mCounterPartyRefId = refCounterParty.getId();
        // Name and phone are copied directly, without going through Ref.
        this.mName = rftInfo.getName();
        this.mPhone = rftInfo.getPhone();
    }

    public String getSettlement() {
        return mSettlement;
    }

    public String getSettlementRefId() {
        return mSettlementRefId;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAddressRefId() {
        return mAddressRefId;
    }

    public String getCounterParty() {
        return mCounterParty;
    }

    public String getCounterPartyRefId() {
        return mCounterPartyRefId;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getName() {
        return mName;
    }
}
