/*
 * Lists the protection log through a ProtectLogPresenter built in onCreate with a
 * ProtectLogSupport. The presenter is asked to load on every onStart and answers through showLogs.
 * Tapping a log row opens a detail dialog whose ignore actions go to the presenter, and the more
 * button opens IgnoredAppsActivity. Leaving through back releases the presenter after clearing the
 * dialog's dismiss listener.
 */
package com.jb.networkprotector.function.netspeedprotect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.networkoptimization.IgnoredAppsActivity;

import java.util.List;

import unnamed.Logger;
import unnamed.ProtectAppInfoDialog;
import unnamed.ProtectLogBean;
import unnamed.ProtectLogContract;
import unnamed.ProtectLogItemBinder;
import unnamed.ProtectLogPresenter;
import unnamed.ProtectLogSupport;
import unnamed.ViewFinder;

/**
 * Shows the protection log. The empty placeholder stub is inflated when the first call to showLogs
 * has no data; the list stub is inflated when data first arrives, and it hides the placeholder.
 */
public class ProtectLogActivity extends BaseActivity implements ProtectLogContract.View2 {
    private ProtectLogItemBinder logAdapter;

    private ProtectLogContract.Presenter presenter;
    private ImageButton moreButton;
    private ImageButton backButton;
    private ProtectAppInfoDialog logDetailDialog;

    /**
     * Set once either stub has been inflated. It keeps the empty placeholder from being inflated
     * twice, since a ViewStub can be inflated only once.
     */
    private boolean listLoaded = false;
    private View noneLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_log);
        // Created before initViews, which passes it to the detail dialog as the ignore callback.
        presenter = new ProtectLogPresenter(this, new ProtectLogSupport());
        initViews();
        setListeners();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logDetailDialog.clearDismissListener();
        presenter.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate reloads the log each time the screen becomes
        // visible again, for example on return from IgnoredAppsActivity.
        presenter.loadData();
    }

    private void initViews() {
        logDetailDialog = new ProtectAppInfoDialog(this);
        logDetailDialog.setIgnoreCallback(presenter);
        moreButton = ViewFinder.find(this, R.id.activity_protect_log_more);
        backButton = ViewFinder.find(this, R.id.activity_protect_log_back);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isFastClick reports true for this view's id, the tap is dropped.
                if (helper.isFastClick(view.getId())) {
                    return;
                }
                logDetailDialog.clearDismissListener();
                presenter.release();
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.isFastClick(view.getId())) {
                    return;
                }

                Intent intent = new Intent(ProtectLogActivity.this, IgnoredAppsActivity.class);
                startActivity(intent);
                Logger.debug("devuser", "跳转白名单");
            }
        });
    }

    @Override
    public void showLogs(List<ProtectLogBean> logs) {
        if (logs == null || (logs != null && logs.size() == 0)) {
            // Once listLoaded is true, an empty result returns without touching the list, so any
            // items already shown stay on screen.
            if (!listLoaded) {
                ViewStub viewStub = ViewFinder.find(this, R.id.activity_protect_log_nonelog);
                noneLogView = viewStub.inflate();
                listLoaded = true;
            }
            return;
        }

        // The list is built the first time data arrives, even if the placeholder was inflated.
        if (logAdapter == null) {
            if (noneLogView != null) {
                noneLogView.setVisibility(View.GONE);
            }
            ViewStub viewStub = ViewFinder.find(this, R.id.activity_protect_log_listview);
            viewStub.inflate();

            // This id belongs to the layout that the list stub has just inflated, so it can be
            // found only after inflate.
            ListView listView = ViewFinder.find(this, R.id.listview_match_content_list);
            logAdapter = new ProtectLogItemBinder(R.layout.item_protect_log);
            listView.setAdapter(logAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Rows map directly to adapter items because this list has no header or
                    // footer.
                    ProtectLogBean clone = logAdapter.getItems().get(position);
                    if (clone != null) {
                        logDetailDialog.bind(clone);
                        logDetailDialog.show();
                    }
                }
            });

            listLoaded = true;
        }

        // logAdapter is built above whenever data arrives.
        if (logAdapter == null) {
            return;
        }

        List<ProtectLogBean> listItems = logAdapter.getItems();

        // The adapter's own list is refilled in place, in the order of logs.
        listItems.clear();

        for (ProtectLogBean item : logs) {
            listItems.add(item);
        }

        logAdapter.notifyDataSetChanged();
    }
}
