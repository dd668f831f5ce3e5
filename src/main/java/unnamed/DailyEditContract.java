/*
 * Declares the two halves of a daily-traffic settings screen. DailyEditView is what the presenter
 * drives and reads text from: fields, switch, unit picker, day flags and loading state.
 * DailyEditPresenterView is the set of events the presenter handles.
 */
package unnamed;

import java.util.List;

public interface DailyEditContract {
    /**
     * The presenter reads input only through getInputText, getUnitText, getValueText and
     * getSecondaryText; every other method pushes state to the screen.
     */
    interface DailyEditView {
        void setSelectedIndex(int index);
        void setInputText(String text);
        void setWeekFlags(List<Boolean> flags);
        void setInputEnabled(boolean enabled);
        void setTotalDisplay(String[] strings);
        void setWeekFlagsEnabled(List<Boolean> flags);
        void setSwitchChecked(boolean checked);
        void setUsedDisplay(String[] display);
        String getInputText();
        void setSwitchEnabled(boolean enabled);
        String getUnitText();
        void setUnitEnabled(boolean enabled);
        String getValueText();
        String getSecondaryText();

        void showLoading();
        void hideLoading();
        void showPicker();
        void dismissPicker();
    }

    interface DailyEditPresenterView {
        void initView();
        void selectPeriod(int index);
        void onInputChanged(String s);
        void updateTotalDisplay();
        void onTabSwitched();
        void updateUsedDisplay();
        void loadSelectedCount();
        void refreshDayFlags();
        void onSaveClicked();
        void onCancelClicked();
        void onConfirmClicked();
    }
}
