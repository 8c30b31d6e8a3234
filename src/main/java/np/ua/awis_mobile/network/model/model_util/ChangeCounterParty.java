/*
 * Read-only answer on whether a counterparty change is possible, both in general and by phone,
 * with an error text.
 */
package np.ua.awis_mobile.network.model.model_util;

public class ChangeCounterParty {

    private boolean Possibility;
    private boolean PossibilityByPhone;
    private String Error;


    public boolean isPossibility() {
        return Possibility;
    }

    public boolean isPossibilityByPhone() {
        return PossibilityByPhone;
    }

    public String getError() {
        return Error;
    }
}
