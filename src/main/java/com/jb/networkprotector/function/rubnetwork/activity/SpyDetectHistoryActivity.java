/*
 * Lists past detection records supplied by a ProtectHistoryPresenter. initViews creates the
 * presenter and asks it to load, and the presenter answers through showSubtitle, showItems or
 * showEmpty. The list and the empty tip are ViewStubs that are inflated only when needed. Tapping
 * a record row opens a MachineDetailDialog for it, and both back paths save the history, destroy
 * the presenter and log the quit. RubNetWorkActivity starts this page for a result and reloads its
 * records when it returns.
 */
package com.jb.networkprotector.function.rubnetwork.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;

import java.util.ArrayList;

import unnamed.ClickDebouncer;
import unnamed.Analytics2;
import unnamed.HistoryAdapter;
import unnamed.HistoryContract;
import unnamed.MachineDetailDialog;
import unnamed.ProtectHistoryPresenter;
import unnamed.ScanSlot;
import unnamed.SpyRecordBean;
import unnamed.ViewFinder;

/**
 * 防蹭网历史页面
 *
 */
public class SpyDetectHistoryActivity extends BaseActivity implements HistoryContract.HistoryView {


    private ImageButton backBtn;
    private TextView wifiNameText;
    private HistoryContract.HistoryPresenter presenter;
    private ClickDebouncer clickFilter;
    private HistoryAdapter adapter;
    private ListView listView;
    private MachineDetailDialog detailDialog;
    private HomeWatcherReceiver homeWatcher6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spy_detect_history);
        initViews();
        initListeners();
        Analytics2.reportEvent("f000_cadge_rec");
    }

    private void initViews() {
        backBtn = ViewFinder.find(this, R.id.activity_spy_detect_history_back_btu);
        wifiNameText = ViewFinder.find(this, R.id.activity_spy_detect_history_wifiname);
        clickFilter = new ClickDebouncer();
        // The views above are found before the presenter is created, because loadHistory may call
        // back into showSubtitle at once.
        presenter = new ProtectHistoryPresenter(this);
        presenter.loadHistory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(presenter != null){
            // History is saved before the presenter is destroyed; the title back button below
            // follows the same order.
            presenter.saveHistory();
        }
        presenter.destroy();
        Analytics2.reportEvent("f000_cadge_rec_quit");
    }


    private void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickFilter.isFastClick(v.getId())){
                    return;
                }
                if(presenter != null){
                    presenter.saveHistory();
                }
                presenter.destroy();
                Analytics2.reportEvent("f000_cadge_rec_quit");
                finish();
            }
        });
    }

    @Override
    public void showSubtitle(String title) {
        wifiNameText.setText(title);
    }

    @Override
    public void showItems(ArrayList<ScanSlot> list) {
        // The list stub is inflated only on the first call. A ViewStub can be inflated once and is
        // then gone from the layout, so later calls reuse listView.
        if(listView == null){
            ViewStub s = ViewFinder.find(this, R.id.activity_spy_detect_history_list);
            s.inflate();
            listView = ViewFinder.find(this, R.id.listview_match_content_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ScanSlot slot = adapter.getItems().get(position);
                    // Rows whose slot index is 1 open nothing; every other row holds a
                    // SpyRecordBean in first, which the dialog shows.
                    if(slot.index != 1){
                        // One dialog is reused across taps. Its dismiss listener is set again on
                        // each tap, and on dismissal it resets the dialog and redraws the list.
                        if(detailDialog == null){
                            detailDialog = new MachineDetailDialog(SpyDetectHistoryActivity.this);
                        }
                        detailDialog.showRecord((SpyRecordBean)slot.first);
                        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(detailDialog.getResult() == 1
                                        || detailDialog.getResult() == 2){
                                }
                                detailDialog.reset();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        detailDialog.show();
                    }
                }
            });
        }
        // A null list leaves the current adapter in place; otherwise a new adapter built from the
        // list replaces the old one.
        if(list != null){
            adapter = new HistoryAdapter(list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void showEmpty() {
        // Inflates the no-records tip; because a stub can be inflated only once, this expects a
        // single call.
        ViewStub stub = ViewFinder.find(SpyDetectHistoryActivity.this,
                R.id.activity_spy_detect_history_norecords_tip);
        stub.inflate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created once and registered on every resume. onPause unregisters it, so
        // the two calls must stay paired.
        if(homeWatcher6 == null){
            homeWatcher6 = new HomeWatcherReceiver();
            homeWatcher6.setHomeListener(new HomeWatcherReceiver.HomeListener() {

                @Override
                public void onHomePressed() {
                    if(detailDialog != null && detailDialog.isShowing()){
                    }
                }
            });
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher6,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(homeWatcher6);
    }

}
