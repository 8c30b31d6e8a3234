/*
 * Carries one fiscal register reference, which has a getter but no setter.
 */
package np.ua.awis_mobile.network.model.ereceipt;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class EReceiptFiscalRegister {

    private Ref fiscalRegister;

    public Ref getFiscalRegister() {
        return fiscalRegister;
    }
}
