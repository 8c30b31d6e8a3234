/*
 * Immutable log entry of a key, a request and a response text. Each constructor prefixes the
 * response with the same fixed version tag and differs only in what follows it.
 */
package np.ua.awis_mobile.network.model;

public class GrayLogRequest {

    private final String Key;
    private final String Request;
    private final String Response;

    /**
     * Request Success
     */
    public GrayLogRequest(String Key, String Request, String Response) {
        this.Key = Key;
        this.Request = Request;
        this.Response = "VERSION:1.206.2|" + Response;
    }

    /**
     * Request Error
     */
    public GrayLogRequest(String Key, String Request, String Response, int code) {
        this.Key = Key;
        this.Request = Request;
        // The code sits between the tag and the body, so code 500 with body "err" gives the tag,
        // then "|CODE:500|err".
        this.Response = "VERSION:1.206.2|CODE:" + code + "|" + Response;
    }

    /**
     * Connection error: TimeOut or NO INTERNET
     */
    public GrayLogRequest(String Key, String Request, boolean isTimeOut) {
        this.Key = Key;
        this.Request = Request;
        // The flag picks the label: true yields TIMEOUT, false yields NO INTERNET.
        this.Response = "VERSION:1.206.2|" + (isTimeOut ? "TIMEOUT" : "NO INTERNET");
    }
}
