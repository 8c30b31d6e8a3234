/*
 * Office entry with string flags. isSelectable is true only when AllowByDate and AllowToSelect
 * both equal "1", and it throws if either flag is null.
 */
package np.ua.awis_mobile.network.model.create_ew;

public class WarehousePostOffice {

    private String Ref;
    private String Description;
    private String AllowToSelect;
    private String AllowByDate;

    public String getRef() {
        return Ref;
    }

    public String getDescription() {
        return Description;
    }

    public boolean isSelectable() {
        return AllowByDate.equals("1") && AllowToSelect.equals("1");
    }
}
