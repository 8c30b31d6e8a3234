/*
 * Operations a scan screen calls on its presenter: number checks and entry, server lookup, error
 * handling, finishing a sum, and exit.
 */
package np.ua.awis_mobile.ui.scan_ew;

public interface ScanPresenterInteraction<V extends ScanView> {
    boolean isRightLength(String number);

    void numberEntered(String number);

    void findOnServerEw(String number);

    void handleSearchError(Throwable error);

    void onViewCreate();

    void initDone(Float sum);

    void initExit();
}
