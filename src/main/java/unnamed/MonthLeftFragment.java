package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.BaseFragment;

import java.util.Date;
import java.util.List;

/**
 * "Apps" tab of the monthly detail: each app's traffic in the billing period, from
 * MonthlyPresenter. The "entrance" argument is reported as the selected tab.
 */
public class MonthLeftFragment extends BaseFragment implements MonthlyContract.MonthlyView {
    /**
     * The Date is taken once, when the fragment is created, and the billing period is based on it.
     */
    private final MonthlyPresenter presenter = new MonthlyPresenter(this, new TrafficStats2(), new Date());
    private ListView listView;
    private TextView emptyText;
    private MonthlyLeftAdapter adapter;
    private List<AppTrafficRecord> appList;
    private FlowDailyDetailDialog dialog;

    public boolean isDataReady() {
        return presenter.getHasData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyText = new TextView(inflater.getContext());
        emptyText.setText("No mobile data used");
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        root.addView(listView);
        root.addView(emptyText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "android" and "xyuninstall" are grouped rows with no single app behind them, so
                // they open no detail dialog.
                String packageName = adapter.getAppName(position);
                if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                    presenter.loadAppDetail(packageName);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is refreshed when the view is created and loaded again on every resume.
        presenter.refreshMonthlyList();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadMonthlyList();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the presenter is detached, so it is not left on a
        // finished screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showAppList(List list) {
        // Ignored until showMonthlyList has set the list and the adapter. The list is changed in
        // place so the adapter keeps its reference.
        if (appList != null) {
            appList.clear();
            appList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMonthlyList(List<AppTrafficRecord> list) {
        appList = list;
        adapter = new MonthlyLeftAdapter(appList);
        listView.setAdapter(adapter);
    }

    @Override
    public void showAppDetail(AppFlowInfo appInfo) {
        // An open dialog only gets the new data. A new dialog is created only while the fragment
        // is attached to an activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.setAppInfo(appInfo);
        } else if (getActivity() != null) {
            dialog = new FlowDailyDetailDialog(getActivity(), appInfo, true, 2);
            dialog.show();
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getSelectedTab() {
        // Without arguments the first tab, 0, is reported.
        return getArguments() != null ? getArguments().getInt("entrance") : 0;
    }
}
