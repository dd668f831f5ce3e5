package unnamed;

/**
 * The daily traffic detail screen: user apps in a list, system apps summed into one row.
 */
public interface FlowContract {

    interface MonthlyView {
        void showDateTitle(String dateStr);

        /** First data: the view keeps this object and builds its list on it. */
        void showDetailData(MonthlyFlowData data);

        /** Later data: the view refills the list it kept. */
        void showMonthlyData(MonthlyFlowData data);

        /**
         * FlowPresenter always calls this and setEmptyVisible together with opposite values, so
         * exactly one of the two is shown.
         */
        void setDataVisible(boolean visible);

        void setEmptyVisible(boolean visible);

        /** Called again when the app's size has been measured. */
        void showAppDetail(AppFlowInfo info);
    }

    interface MonthlyPresenter {
        void refresh();

        void load();

        void openAppDetail(String packageName);
    }
}
