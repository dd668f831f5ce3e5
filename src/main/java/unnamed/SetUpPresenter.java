package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and saves the traffic plan through TrafficStats2. The used amount the user enters is
 * stored as the part the app has not recorded itself since the renewal day.
 */
public class SetUpPresenter implements SetUpContract.Presenter {
    private final SetUpContract.View view;
    private final TrafficStats2 repository;
    private final Date date;
    private int renewDay;

    public SetUpPresenter(SetUpContract.View view, TrafficStats2 repository, Date date) {
        this.view = view;
        this.repository = repository;
        this.date = date;
        // Renewal day from 1 to 31; kept here until save stores it.
        this.renewDay = repository.getRecordStartDay();
    }

    @Override
    public void initTotalTrafficEcho() {
        boolean setUp = repository.isFlowSetUp();
        if (setUp) {
            // An allowance already set is shown as a tip instead of the edit field.
            view.setTopTip(SizeFormatter.format((double) repository.getMonthTotalTraffic()));
        }
        view.setTotalTipVisible(setUp);
        view.setTotalTrafficVisible(!setUp);
    }

    @Override
    public void initConsumedTrafficEcho() {
        view.setConsumedTraffic(SizeFormatter.format(repository.getUsedTraffic(date)));
    }

    @Override
    public void initRenewDateEcho() {
        view.setRenewDate(renewDay);
    }

    @Override
    public void initRenewDateButton() {
        view.setDateList(days());
    }

    @Override
    public void initSaveButton() {
        view.setSaveEnabled(repository.getMonthTotalTraffic() > 0);
    }

    @Override
    public void initTotalTrafficEdit() {
        view.setTotalTraffic(SizeFormatter.format((double) repository.getMonthTotalTraffic()));
    }

    @Override
    public void onConsumedTrafficClick() {
        view.toggleConsumedTraffic();
    }

    @Override
    public void onRenewDateClick() {
        view.toggleDateGrid();
    }

    @Override
    public void onDateSelected(int position) {
        // Grid positions start at 0 and days at 1: position 0 is day 1.
        renewDay = position + 1;
        view.updateDateList(days());
        view.setRenewDate(renewDay);
        view.toggleDateGrid();
    }

    @Override
    public void onTotalTrafficChanged(String text) {
        view.setSaveEnabled(toBytes(text, view.getTotalTrafficUnit()) > 0);
    }

    @Override
    public void save() {
        long total = toBytes(view.getTotalTraffic(), view.getTotalTrafficUnit());
        // Nothing is stored when the allowance is empty, not a number or zero.
        if (total <= 0) {
            return;
        }
        repository.setMonthTotalTraffic(total);
        repository.setRecordStartDay(renewDay);
        String consumed = view.getConsumedTraffic();
        // An empty used field leaves the stored unrecorded amount as it was.
        if (consumed.length() > 0) {
            long used = toBytes(consumed, view.getConsumedTrafficUnit());
            // Only the part the app has not recorded is stored, never negative: 3 GB entered with
            // 1 GB recorded stores 2 GB.
            repository.setUnrecordedUsedTraffic(Math.max(0, used - repository.getRecordedTraffic(date)));
        }
        // Marked as set up only after the values are stored.
        repository.setFlowSetUp(true);
        view.setKeyboardVisible(false);
        view.openFinishPage();
    }

    private List<Boolean> days() {
        List<Boolean> days = new ArrayList<>();
        // Always 31 entries, whatever the month's length.
        for (int day = 1; day <= 31; day++) {
            days.add(day == renewDay);
        }
        return days;
    }

    /** The entered number in the given unit (GB, otherwise MB) as bytes; 0 when not a number. */
    private static long toBytes(String text, String unit) {
        try {
            // Thousands separators are removed first, so "1,024" parses as 1024.
            double value = Double.parseDouble(text.replace(",", ""));
            // 1.5 GB gives 1610612736 bytes and 500 MB gives 524288000.
            return (long) (value * ("GB".equals(unit) ? 1024L * 1024 * 1024 : 1024L * 1024));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
