/*
 * Immutable pair of a route sheet date and a forwarder reference, both fixed at construction, with
 * no getters.
 */
package np.ua.awis_mobile.storage.model;

public class RatingRequest {
    final private String RouteSheetDate; // Дата маршрутного листа
    final private String ForwarderRef; // Автоперевозчик ссылка

    public RatingRequest(String routeSheetDate, String forwarderRef) {
        RouteSheetDate = routeSheetDate;
        ForwarderRef = forwarderRef;

    }
}
