/*
 * Maps the server's user/login JSON onto fields through Gson's @SerializedName names, and builds
 * the credential payload sent to obtain it. Callers read the session token, user name, location
 * references, per-payment limits and cash mode through getters. refreshFields copies a newly
 * parsed instance's values into this one, so references to this object see the new data without
 * being replaced.
 */
package np.ua.awis_mobile.network.model.new_vision;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class UserData {

    /**
     * Wraps the given user name and password unchanged in a new RequestBody, with no validation or
     * trimming.
     */
    public static RequestBody getRequestBody(String userName, String password) {
        return new RequestBody(userName, password);
    }

    /**
     * True when TwoFactor was absent, null or empty, meaning no verification code step is
     * required.
     */
    public boolean isWithoutCodeVerification() {
        return twoFactor == null || twoFactor.equals("");
    }

    /**
     * Matches only the exact, case-sensitive value "NovaPay"; isEmpty guards against a null
     * cashMode before equals.
     */
    public boolean isNovaPayMode() {
        return (!TextUtils.isEmpty(cashMode) && cashMode.equals("NovaPay"));
    }

    @SerializedName("TwoFactor")
    private String twoFactor;

    @SerializedName("UserName")
    private String userName = "";

    @SerializedName("SessionToken")
    private String token = "";

    @SerializedName("City")
    private Ref city = Ref.newNull();

    @SerializedName("Settlement")
    private Ref settlement = Ref.newNull();

    @SerializedName("Warehouse")
    private Ref warehouse = Ref.newNull();

    @SerializedName("Staff")
    private Ref staff = Ref.newNull();

    @SerializedName("MaxCostCashToDoorsValidate")
    private int costCashValidate;

    @SerializedName("MaxCostCardToDoorsValidate")
    private int costCardValidate;

    @SerializedName("CashMode")
    private String cashMode;

    public String getUserName() {
        return userName;
    }

    public Ref getCity() {
        return city;
    }

    public Ref getSettlement() {
        return settlement;
    }

    public Ref getWarehouse() {
        return warehouse;
    }

    public Ref getStaff() {
        return staff;
    }

    public int getCostCashValidate() {
        return costCashValidate;
    }

    public int getCostCardValidate() {
        return costCardValidate;
    }

    public String getCashMode() {
        return cashMode;
    }

    /**
     * Copies every field except twoFactor, so this instance keeps its previous twoFactor value and
     * isWithoutCodeVerification does not change after a refresh.
     */
    public void refreshFields(UserData user) {
        this.userName = user.userName;
        this.token = user.token;
        this.city = user.city;
        this.settlement = user.settlement;
        this.warehouse = user.warehouse;
        this.staff = user.staff;
        this.costCashValidate = user.costCashValidate;
        this.costCardValidate = user.costCardValidate;
        this.cashMode = user.cashMode;
    }

    public String getToken() {
        // Returns an empty string in place of null, so callers can use the token without a null
        // check.
        return token == null ? "" : token;
    }

    public static class RequestBody {

        RequestBody(String userName, String password) {
            username = userName;
            this.password = password;
        }

        String username;
        String password;
    }

}
