package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.function.flowmanagement.view.CurveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * "Trend" tab of the monthly detail: the traffic of each day of this month so far as a curve.
 */
public class MonthRightFragment extends BaseFragment {
    private CurveView curveView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        curveView = new CurveView(inflater.getContext());
        return curveView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrafficStats2 stats = new TrafficStats2();
        Date now = new Date();
        Calendar day = Calendar.getInstance();
        // Day of this month, for example 5 on the fifth, giving five values, for days 1 to 5.
        int today = day.get(Calendar.DAY_OF_MONTH);
        List<Long> daily = new ArrayList<>();
        for (int i = 1; i <= today; i++) {
            // Only the day changes, so each date is in the current month and year and keeps the
            // current time of day.
            day.set(Calendar.DAY_OF_MONTH, i);
            daily.add(stats.getTotalTraffic(day.getTime()));
        }
        curveView.setDate(now);
        curveView.setListData(daily);
    }
}
