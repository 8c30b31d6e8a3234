package np.ua.awis_mobile.network.model.model_util;

/**
 * A serverable object. Its object name and request path let a Ref point to it.
 */
public interface Objectable {

    /**
     * Returns reference pointed to object
     */

    Ref getRef();

    /**
     * Returns object name, e.g. Document.WaybillOfPackingCargo
     */

    String getObjectName();

    /**
     * Returns request path suffix of object
     */

    String getRequestPath();

}
