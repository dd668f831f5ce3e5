package unnamed;

/**
 * Contracts between the model, the presenter and the view.
 */
public interface NetworkProtectorContracts {

    interface ModelOperations {
        /**
         * Takes a task to run later. When it runs is left to the implementation.
         */
        void runDeferred(Runnable runnable);
        boolean isActive();
        boolean isPaused();
        boolean isLoading();
        boolean hasData();
        void refresh();
        String getTitle();
        String getSubtitle();
        String getStatus();
        boolean isEnabled();
        void reload();
        boolean isEmpty();
    }

    interface PresenterView {
        boolean show();
        void setDayFlow(String text);
        void setAppName(String text);
        void showRemainedFlow(String text);
        void hideRemainedFlow();
        void setDate(String text);
    }
}
