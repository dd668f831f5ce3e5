package unnamed;

import java.util.List;

/**
 * Traffic plan set-up: monthly allowance, traffic already used and the renewal day.
 */
public interface SetUpContract {

    interface View {
        /**
         * Entered allowance text; the presenter combines it with the unit below to get bytes.
         */
        String getTotalTraffic();

        /**
         * The presenter treats "GB" as gigabytes and any other unit as MB.
         */
        String getTotalTrafficUnit();

        String getConsumedTraffic();

        String getConsumedTrafficUnit();

        /** Value and unit; a value of "0" shows the hint instead. */
        void setTotalTraffic(String[] traffic);

        /**
         * Value of the traffic already used, as text.
         */
        void setConsumedTraffic(String consumed);

        void setRenewDate(int day);

        void openFinishPage();

        /** One flag per day of the month, true for the selected day. */
        void setDateList(List<Boolean> days);

        void updateDateList(List<Boolean> days);

        void toggleConsumedTraffic();

        void toggleDateGrid();

        void showKeyboard();

        /**
         * false hides the keyboard, as done after saving.
         */
        void setKeyboardVisible(boolean open);

        /**
         * Enabled only while the entered allowance is more than zero bytes.
         */
        void setSaveEnabled(boolean enabled);

        void setTotalTipVisible(boolean visible);

        void setTotalTrafficVisible(boolean visible);

        /** Value and unit of the allowance already set. */
        void setTopTip(String[] traffic);
    }

    interface Presenter {
        void initTotalTrafficEcho();

        void initConsumedTrafficEcho();

        void initRenewDateEcho();

        void initRenewDateButton();

        void initSaveButton();

        void initTotalTrafficEdit();

        void onConsumedTrafficClick();

        void onRenewDateClick();

        void onDateSelected(int position);

        void onTotalTrafficChanged(String text);

        void save();
    }
}
