/*
 * Declares one accessor that returns identity document references as an array.
 */
package np.ua.awis_mobile.ui.close;

import np.ua.awis_mobile.network.model.model_util.Ref;

public interface IdentityDocumentSet {
    Ref[] getIdentityDocumentSet();
}
