package unnamed;

/**
 * Contract between the WiFi auto-scan float view and its presenter.
 */
public interface AutoScanContract {

    /**
     * Adds nothing to NetworkFacade.TaskQueue; the type only names the view's role.
     */
    interface AutoScanView extends NetworkFacade.TaskQueue {
    }

    /**
     * Adds nothing to NetworkFacade.WifiStateListener; the type only names the listener's role.
     */
    interface AutoScanListener extends NetworkFacade.WifiStateListener {
    }
}
