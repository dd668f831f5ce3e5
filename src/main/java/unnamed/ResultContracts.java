package unnamed;

import java.util.List;

/**
 * Contract of the one-tap boost result shown by the home-screen shortcut.
 */
public interface ResultContracts {
    interface ResultPresenter {
        void startBoost();

        List<AppInfo2> getResults();

        boolean isFirstRun();

        boolean isBoostDone();

        /**
         * Percent of total device memory in use, from 0 to 100.
         */
        int getMemoryUsedPercent();
    }
}
