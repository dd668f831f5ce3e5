/*
 * Turns edits on a monthly-plan screen into stored traffic settings and keeps the screen in step
 * with TrafficStats2. The display methods read totals and used traffic from the repository, format
 * them with SizeFormatter and push them to the view. selectPeriod and loadSelectedCount track the
 * chosen cycle start day, which buildWeekFlags turns into a 31-slot flag list. onConfirmClicked
 * parses the typed total and an optional used value into bytes, saves them with the start day, and
 * sends one statistics event when anything changed. loadSelectedCount should run before
 * onConfirmClicked, because savedIndex starts at 0 and otherwise always differs from the
 * selection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyEditPresenter implements DailyEditContract.DailyEditPresenterView {
    /**
     * 1-based start day of the cycle, from 1 to 31; buildWeekFlags throws outside that range.
     */
    private int selectedIndex = 1;
    private final DailyEditContract.DailyEditView view;
    private final Date date;
    private final TrafficStats2 repository;
    /**
     * Start day as last loaded from the repository, compared on confirm to detect a change.
     */
    private int savedIndex;

    public DailyEditPresenter(DailyEditContract.DailyEditView view, TrafficStats2 repository, Date date) {
        this.view = view;
        this.repository = repository;
        this.date = date;
    }


    @Override
    public void initView() {
        String[] monthTotal = SizeFormatter.formatSizeForInput(repository.getMonthTotalTraffic());
        view.setUsedDisplay(monthTotal);
        // Once the plan is set up, the switch can be used and the unit is locked; before that, the
        // picker is closed and the unit can be chosen.
        if (repository.isFlowSetUp()) {
            view.setSwitchEnabled(true);
            view.setUnitEnabled(false);
        } else {
            view.setSwitchEnabled(false);
            view.dismissPicker();
            view.setUnitEnabled(true);
        }
    }

    @Override
    public void updateTotalDisplay() {
        String[] totalSize = SizeFormatter.formatSizeForInput(repository.getMonthTotalTraffic());
        view.setTotalDisplay(totalSize);
    }

    @Override
    public void onTabSwitched() {
        String text = view.getInputText();
        onInputChanged(text);
    }

    @Override
    public void updateUsedDisplay() {
        String[] remain = SizeFormatter.formatSize((double) repository.getUsedTraffic(date));
        // Number and unit from formatSize are joined without a space.
        view.setInputText(remain[0] + remain[1]);
    }

    @Override
    public void loadSelectedCount() {
        selectedIndex = repository.getRecordStartDay();
        savedIndex = selectedIndex;
        view.setSelectedIndex(selectedIndex);
    }

    @Override
    public void refreshDayFlags() {
        List<Boolean> weeks = buildWeekFlags(selectedIndex);
        view.setWeekFlags(weeks);
    }

    @Override
    public void onSaveClicked() {
        view.hideLoading();
    }

    @Override
    public void onCancelClicked() {
        view.setInputEnabled(false);
        view.showPicker();
    }

    @Override
    public void onConfirmClicked() {
        boolean calcDone = false;
        // The total is read before anything is saved; commas are stripped and a decimal value is
        // converted in float. Unreadable input saves nothing.
        String strTotal = view.getInputText().replace(",", "");
        long monthTotal;
        try {
            // Integer text is scaled in long, so "2" with "GB" gives 2 × 1024³ = 2147483648 bytes;
            // "1.5" fails here and takes the float path instead, giving 1610612736.
            monthTotal = toBytesLong(Long.parseLong(strTotal), view.getUnitText());
        } catch (NumberFormatException e) {
            try {
                monthTotal = toBytesFloat(Float.parseFloat(strTotal), view.getUnitText());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // 标记流量统计功能已开启
        repository.setFlowSetUp(true);
        // calcDone becomes true if the start day, the total or a used value changed, and decides
        // whether the event is sent.
        if (savedIndex != selectedIndex) {
            calcDone = true;
        }
        repository.setRecordStartDay(selectedIndex);
        if (monthTotal != repository.getMonthTotalTraffic()) {
            calcDone = true;
        }
        repository.setMonthTotalTraffic(monthTotal);
        String strRecorded = view.getValueText();
        if (strRecorded != null && strRecorded.length() != 0) {
            calcDone = true;
            if (strRecorded.equals(".")) {
                // A lone "." becomes an empty string, which parseFloat rejects, so no offset is
                // saved for it.
                strRecorded = strRecorded.substring(0, strRecorded.length() - 1);
            }
            try {
                float recordTraffic = Float.parseFloat(strRecorded);
                // The offset is the entered used amount in bytes minus what is already recorded
                // for the date: 100 MB entered with 60 MB recorded stores 41943040, and the result
                // can be negative.
                long flowOffset = toBytesFloat(recordTraffic, view.getSecondaryText()) - repository.getRecordedTraffic(date);
                repository.setUnrecordedUsedTraffic(flowOffset);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (calcDone) {
            reportIndexSetOpt();
        }
        view.showLoading();
    }

    /**
     * Units other than "MB" or "GB", null included, leave the value as bytes.
     */
    private long toBytesLong(long value, String unit) {
        if ("MB".equals(unit)) {
            value = value * 1024 * 1024;
        } else if ("GB".equals(unit)) {
            value = value * 1024 * 1024 * 1024;
        }
        return value;
    }

    /**
     * Computed in float before the cast truncates, so 0.3 with "GB" gives 322122560 bytes.
     */
    private long toBytesFloat(float value, String unit) {
        if ("MB".equals(unit)) {
            value = value * 1024 * 1024;
        } else if ("GB".equals(unit)) {
            value = value * 1024 * 1024 * 1024;
        }
        return (long)value;
    }

    @Override
    public void selectPeriod(int index) {
        // The view passes a 0-based position, so position 4 selects day 5 and sets flag 4 of the
        // 31.
        selectedIndex = index + 1;
        List<Boolean> weeks = buildWeekFlags(selectedIndex);
        view.setWeekFlagsEnabled(weeks);
        view.setSelectedIndex(selectedIndex);
    }

    @Override
    public void onInputChanged(String s) {
        boolean checked = false;
        // s must not be null, since replace runs first. "0", "0.00" and an empty string turn the
        // switch off; any other text, even non-numeric, turns it on.
        s = s.replace(",", "");
        int value = 0;

        try {
            value = Integer.parseInt(s);
            if (value == 0) {
                checked = true;
            }
        } catch (NumberFormatException e) {
            try {
                float val = Float.parseFloat(s);
                if (val == 0.0f) {
                    checked = true;
                }
            } catch (NumberFormatException ex) {
                checked = false;
            }
        }
        // 输入空值或者已用为0,都关闭自动置
        if (s == null || s.length() == 0 || checked) {
            view.setSwitchChecked(false);
        } else {
            view.setSwitchChecked(true);
        }
    }

    /**
     * Gives 31 false flags with only the slot for the 1-based day set.
     */
    private List<Boolean> buildWeekFlags(int selectedIndex) {
        List<Boolean> dayData = new ArrayList<>();
        dayData.clear();
        for (int i = 0; i < 31; i++) {
            dayData.add(false);
        }
        dayData.set(selectedIndex - 1, true);
        return dayData;
    }

    private void reportIndexSetOpt() {
        // Sends the "t000_pack_set_diff" event through StatsUploader and logs it.
        Statistics101Bean stats101Bean = Statistics101Bean.create();
        stats101Bean.operateId = "t000_pack_set_diff";
        StatsUploader.upload101(stats101Bean);
        Logger.e("flowtrace", "FLOW_INDEX_SET_OPT>>");
    }
}
