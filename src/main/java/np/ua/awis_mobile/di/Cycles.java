/*
 * String constants naming lifecycle levels, used as the value of the @Lifecycle scope; the class
 * cannot be instantiated.
 */
package np.ua.awis_mobile.di;

public final class Cycles {
    private Cycles() {
        throw new AssertionError("Unable to instantiate");
    }
    public static final String ACTIVITY = "activity";
    public static final String FRAGMENT = "fragment";
    public static final String VIEW = "view";
    public static final String SERVICE = "service";
}
