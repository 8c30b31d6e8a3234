/*
 * Immutable value for one call-log entry: number, status, date text and duration. CallsService
 * reads only status and duration when saving a call.
 */
package np.ua.awis_mobile.util.calls;

public class CourierCallLog {

    private final String phoneNumber;
    private final String status;
    private final String date;
    private final long duration;

    public CourierCallLog(String phoneNumber, String status, String date, long duration) {
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.date = date;
        this.duration = duration;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }
}
