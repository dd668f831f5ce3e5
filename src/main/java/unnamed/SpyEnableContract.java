package unnamed;

/**
 * Contract of the dialog that turns the intruder (spy) detection on and off.
 */
public interface SpyEnableContract {
    interface SpyEnableView {
        void onEnabled();

        void onDisabled();
    }

    interface SpyEnablePresenter {
        /**
         * Reports the stored state to the view and returns it.
         */
        boolean requestEnable();

        boolean toggle();

        void release();
    }
}
