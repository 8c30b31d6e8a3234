/*
 * Contract for items the auto-complete adapters show: a first and a second display line.
 */
package np.ua.awis_mobile.util.auto_complete_text_view;

public interface ListViewPresentation {
    String getFirstLinePresentation();
    String getSecondLinePresentation();
}
