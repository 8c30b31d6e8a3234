/*
 * Contract for objects that expose a name, a request path and a Ref.
 */
package np.ua.awis_mobile.network.model.new_vision.model_util;

import np.ua.awis_mobile.network.model.model_util.Ref;

public interface Objectable {

    String getObjectName();

    String getRequestPath();

    Ref getRef();

}
