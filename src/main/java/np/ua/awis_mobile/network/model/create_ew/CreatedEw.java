/*
 * Response that splits identifiers into three lists by outcome. The lists have no initializer, so
 * any list not filled in stays null rather than empty.
 */
package np.ua.awis_mobile.network.model.create_ew;

import java.util.List;

public class CreatedEw {

    private List<String> hasExpressWaybill;
    private List<String> invalid;
    private List<String> success;

    public List<String> getHasExpressWaybill() {
        return hasExpressWaybill;
    }

    public List<String> getInvalid() {
        return invalid;
    }

    public List<String> getSuccess() {
        return success;
    }
}
