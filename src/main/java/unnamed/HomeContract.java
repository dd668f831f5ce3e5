package unnamed;

/**
 * Contract between the home presenter and its view.
 */
public interface HomeContract {

    interface View2 {

        void showCount(int count);

        void showTraffic(long traffic);

        void showConnected(boolean connected);

        void showSecurity(boolean security);
    }

}
