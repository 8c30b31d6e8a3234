package np.ua.awis_mobile.storage.model;

/**
 * Read-only pair of a reference id and its display text. It has no setters.
 */
public class TaskTimeInterval {

    private String Presentation;
    private String Ref;

    public String getRef() {
        return Ref;
    }

    public String getPresentation() {
        return Presentation;
    }
}
