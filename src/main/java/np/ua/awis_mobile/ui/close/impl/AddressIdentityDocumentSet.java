/*
 * Supplies a fixed set of five identity document refs, taken from the predefined identity document
 * values, in a fixed order, as this implementation's answer to the IdentityDocumentSet contract.
 */
package np.ua.awis_mobile.ui.close.impl;

import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.network.model.model_util.Ref;
import np.ua.awis_mobile.ui.close.IdentityDocumentSet;

public class AddressIdentityDocumentSet implements IdentityDocumentSet {
    @Override
    public Ref[] getIdentityDocumentSet() {
        // Each call builds a new array, so a caller that reorders or overwrites entries never
        // affects what later calls return.
        return new Ref[]{
                PredefinedValues.IdentityDocument.PASSPORT_UKRAINE.getRef(),
                PredefinedValues.IdentityDocument.TEMPORARY_UKRAINE_REFERENCE.getRef(),
                PredefinedValues.IdentityDocument.PASSPORT_UKRAINE_ABROAD.getRef(), //закордонний паспорт
                PredefinedValues.IdentityDocument.PASSPORT_FOREIGN_CITIZEN.getRef(), //паспорт іноземця
                PredefinedValues.IdentityDocument.ID_PASSPORT_UKRAINE.getRef() // ID Паспорт
        };
    }
}
