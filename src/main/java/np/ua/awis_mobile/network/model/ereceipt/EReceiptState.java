/*
 * Read-only state of an e-receipt register, with every field a string except the integer error
 * code. isShiftOpen counts any State other than the string "0" as an open shift.
 */
package np.ua.awis_mobile.network.model.ereceipt;

public class EReceiptState {

    private String State;
    private String ShiftId;
    private String Name;
    private String IssuerId;
    private String Serial;
    private String NextLocalNum;
    private String LastFiscalNum;
    private int errorCode;

    public String getState() {
        return State;
    }

    public String getShiftId() {
        return ShiftId;
    }

    public String getName() {
        return Name;
    }

    public String getIssuerId() {
        return IssuerId;
    }

    public String getSerial() {
        return Serial;
    }

    public String getNextLocalNum() {
        return NextLocalNum;
    }

    public String getLastFiscalNum() {
        return LastFiscalNum;
    }

    public boolean isShiftOpen(){
        // State must be non-null here; for example "1", or even "", both report an open shift.
        return !State.equals("0");
    }

    public int getErrorCode() {
        return errorCode;
    }
}
