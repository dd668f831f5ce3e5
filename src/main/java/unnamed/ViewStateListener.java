package unnamed;

/**
 * Listener for controlling view's state. eg. show loading, show error, show content
 */
public interface ViewStateListener {
    /**
     * Show loading
     */
    void showLoading();
    /**
     * Show error
     */
    void showError(int code);
    /**
     * Show content
     */
    void showContent();
    /**
     * Show empty
     */
    void showEmpty();
}
