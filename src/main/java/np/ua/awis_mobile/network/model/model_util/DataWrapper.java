package np.ua.awis_mobile.network.model.model_util;

/**
 * Object data wrapper
 * @param <T> object type
 */

public class DataWrapper <T> {
    /**
     * The field is declared as Object, not T, so a serializer sees only the runtime type of the
     * value.
     */
    Object data;

    public DataWrapper(T data) {
        this.data = data;
    }
}
