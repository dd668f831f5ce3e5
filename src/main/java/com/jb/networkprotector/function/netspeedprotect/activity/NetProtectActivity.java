/*
 * Drives the network protection screen as the view side of a presenter. NetProtectPresenter is
 * created with this activity and a NetProtectSupport and is started in onCreate once the views
 * exist. It then calls back the show methods to fill in the app list, speeds, message text,
 * background and protection buttons. User actions go back to the presenter, mainly through
 * toggleProtect. A screen on/off receiver, registered in onCreate and removed in onDestroy, tells
 * the presenter whether its task should run, and a home-key receiver is paired with onResume and
 * onPause. The permission prompt hands off to AppUtils2, and onActivityResult retries the toggle
 * when the matching request returns.
 */
package com.jb.networkprotector.function.netspeedprotect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.permission.view.PermissionGuideFloatView;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;

import java.util.List;

import unnamed.AppNetworkBean;
import unnamed.AppUtils2;
import unnamed.ClickDebouncer;
import unnamed.ConfirmCommonDialog;
import unnamed.FunctionIntroDialog;
import unnamed.NetProtectPresenter;
import unnamed.NetProtectSupport;
import unnamed.NetworkContracts;
import unnamed.PermissionPromptDialog;
import unnamed.ProtectAppInfoDialog;
import unnamed.ProtectNetworkAdapter;
import unnamed.StatHelper;
import unnamed.ViewFinder;
import unnamed.ViewUtils;

public class NetProtectActivity extends BaseActivity implements NetworkContracts.ProtectView {
    /**
     * Equals 2. It is passed to AppUtils2.hasUsageAccess and compared with the request code in
     * onActivityResult.
     */
    private final int requestCode = 1 << 1;

    /**
     * Created during field initialization, before onCreate. The views it updates are found only in
     * initViews, so show methods work only after that; start is called after it.
     */
    private NetProtectPresenter presenter = new NetProtectPresenter(this, new NetProtectSupport());

    private View topLayout;
    private ImageButton backButton;
    private ProtectNetworkAdapter protectItemAdapter;
    private TextView loadingText;

    private TextView ssidText;
    private TextView uploadSpeedText;
    private TextView downloadSpeedText;
    private TextView stateText;

    private TextView uploadUnitText;
    private TextView downloadUnitText;

    private ListView listView;

    private TextView cancelButton;
    private TextView viewLogButton;
    private View enableButton;
    private ProgressBar progressBar;
    private TextView stateTipText;

    private View helpView;
    private View uploadSpeedHelpView;

    private ClickDebouncer clickGuard;
    private ProtectAppInfoDialog itemDialog;
    private FunctionIntroDialog protectDialog;

    private final String logTag = "NetProtectActivity";

    /**
     * Created on the first onResume and reused after that. It is registered on each resume and
     * unregistered on each pause.
     */
    private HomeWatcherReceiver homeWatcher3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_protect);

        clickGuard = new ClickDebouncer();
        // initViews runs before setListeners and presenter.start, because both rely on the views
        // it assigns.
        initViews();

        setListeners();
        presenter.start();
        // This registration is balanced by unregisterScreenReceiver in onDestroy.
        registerScreenReceiver();
        StatHelper.logEvent("f000_net_pro_play");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        // presenter.destroy also runs from the back button and from onBackPressed, so on those
        // paths it is reached a second time here.
        presenter.destroy();
    }

    private void initViews() {
        listView = ViewFinder.find(this, R.id.activity_net_protect_list);

        ssidText = ViewFinder.find(this, R.id.activity_net_protect_ssid);
        uploadSpeedText = ViewFinder.find(this, R.id.activity_net_protect_uploadspeed);
        downloadSpeedText = ViewFinder.find(this, R.id.activity_net_protect_downloadspeed);
        stateText = ViewFinder.find(this, R.id.activity_net_protect_state);
        backButton = ViewFinder.find(this, R.id.activity_net_protect_back);
        loadingText = ViewFinder.find(this, R.id.activity_net_protect_loading);

        uploadUnitText = ViewFinder.find(this, R.id.activity_net_protect_uploadspeed_unit);
        downloadUnitText = ViewFinder.find(this, R.id.activity_net_protect_downloadspeed_unit);
        topLayout = ViewFinder.find(this, R.id.activity_net_protect_toplayout);

        itemDialog = new ProtectAppInfoDialog(this);
        // The presenter receives the protect actions made in the item dialog.
        itemDialog.setProtectListener(presenter);
        // 帮助浮层
        initHelpViews();
        // 列表底部按钮
        initBottomView();
        // Set after initBottomView has added the footer; older platform versions accept footers
        // only before an adapter is set. The adapter's list starts empty and is filled by
        // showAppList.
        protectItemAdapter = new ProtectNetworkAdapter();
        listView.setAdapter(protectItemAdapter);
        // Sets the starting background from the presenter. Later changes come through
        // showWarnBackground and showNormalBackground.
        if (presenter.isProtecting()) {
            topLayout.setBackgroundResource(R.drawable.shape_gradient_common_bg);
        } else {
            topLayout.setBackgroundResource(R.drawable.shape_gradient_warn_bg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        itemDialog.clearDismissListener();
        StatHelper.logEvent("f000_net_quit");
        presenter.destroy();
    }

    private void initBottomView() {
        // Inflated with no parent and added as a list footer, so it scrolls below the app rows and
        // takes the position just after the last item.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_net_protect_bottom, null);
        cancelButton = ViewFinder.find(headerView, R.id.activity_net_protect_cancel);
        viewLogButton = ViewFinder.find(headerView, R.id.activity_net_protect_view_log);
        enableButton = ViewFinder.find(headerView, R.id.activity_net_protect_enable);
        progressBar = ViewFinder.find(headerView, R.id.activity_net_protect_progress);
        stateTipText = ViewFinder.find(headerView, R.id.activity_net_protect_protectoion_statetip);
        listView.addFooterView(headerView);
    }

    private void initHelpViews() {
        helpView = ViewFinder.find(this, R.id.activity_net_protect_help);
        uploadSpeedHelpView = ViewFinder.find(this, R.id.activity_net_protect_uploadspeed_help_layout);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                // Clears the dialog's dismiss listener and destroys the presenter before
                // finishing, the same steps that onBackPressed takes.
                itemDialog.clearDismissListener();
                presenter.destroy();
                StatHelper.logEvent("f000_net_quit");

                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer's position equals the item count, so it fails this check. Example:
                // with three apps, positions 0 to 2 open the dialog, and position 3, the footer,
                // does nothing.
                if (position >= protectItemAdapter.getItems().size() || itemDialog == null) {
                    return;
                }

                AppNetworkBean item = protectItemAdapter.getItems().get(position);
                // The dialog is bound to what clone() returns rather than to the adapter's own
                // element.
                item = (AppNetworkBean) item.clone();
                itemDialog.bind(item);
                itemDialog.show();
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                StatHelper.logEvent("c000_net_pro");
                // Enable and cancel both call toggleProtect; which way it goes is left to the
                // presenter.
                presenter.toggleProtect();
            }
        });
        enableButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shrinks the button to 90% while it is pressed and restores it on
                        // release.
                        enableButton.setScaleX(0.9f);
                        enableButton.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        enableButton.setScaleX(1);
                        enableButton.setScaleY(1);
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                presenter.toggleProtect();
            }
        });
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelButton.setScaleX(0.9f);
                        cancelButton.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelButton.setScaleX(1);
                        cancelButton.setScaleY(1);
                        break;
                }

                return false;
            }
        });

        viewLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }

                Intent intent = new Intent(NetProtectActivity.this, ProtectLogActivity.class);
                startActivity(intent);
            }
        });
        viewLogButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewLogButton.setScaleX(0.9f);
                        viewLogButton.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewLogButton.setScaleX(1);
                        viewLogButton.setScaleY(1);
                        break;
                }

                return false;
            }
        });

        uploadSpeedHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog that is already showing is closed first. A new one replaces it so that
                // it reflects the current isProtecting value.
                if (protectDialog != null && protectDialog.isShowing()) {
                    protectDialog.dismiss();
                }
                protectDialog = new FunctionIntroDialog(NetProtectActivity.this, presenter.isProtecting());
                protectDialog.show();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the usage-access result is handled. Protection is toggled again only if the
        // permission is now granted.
        if (requestCode == this.requestCode && presenter != null && presenter.hasProcessPermission()) {
            presenter.toggleProtect();
        }
    }

    @Override
    public void showAppList(List<AppNetworkBean> info) {
        // Replaces the adapter's list contents in place, keeping the order of info; info must not
        // be null, since it is iterated.
        protectItemAdapter.getItems().clear();

        for (AppNetworkBean item : info) {
            protectItemAdapter.getItems().add(item);
        }

        protectItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSpeeds(String[] uploadInfo, String[] downloadInfo) {
        // Each array holds a value and its unit, for example {"1.2", "KB/s"}. A null array, or one
        // of any other length, leaves that side's text unchanged.
        if (uploadInfo != null && uploadInfo.length == 2) {
            uploadSpeedText.setText(uploadInfo[0]);
            uploadUnitText.setText(uploadInfo[1]);
        }
        if (downloadInfo != null && downloadInfo.length == 2) {
            downloadSpeedText.setText(downloadInfo[0]);
            downloadUnitText.setText(downloadInfo[1]);
        }
    }

    @Override
    public void showMessage(String msg) {
        // A null or empty message keeps the text already shown.
        if (!TextUtils.isEmpty((msg))) {
            ssidText.setText(msg);
        }
    }

    @Override
    public void showEnableProtectState() {
        // Idle look: only the enable button and its tip are shown, and the progress bar is hidden.
        viewLogButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        stateTipText.setText(R.string.netprotect_function_enable_protect);
        enableButton.setBackgroundResource(R.drawable.shape_enable_protect);
        enableButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProtectedState() {
        // Protected look: the log and cancel buttons replace the enable button, and stateTipText
        // is left as it was.
        viewLogButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        enableButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showEnablingState() {
        // Starts from the idle state, then switches to the in-progress look. The same pattern is
        // used in showDisablingState.
        showEnableProtectState();
        progressBar.setVisibility(View.VISIBLE);
        enableButton.setBackgroundResource(R.drawable.shape_protect_cancel);
        stateTipText.setText(R.string.netprotect_function_state_enabling);
    }

    @Override
    public void showDisablingState() {
        showEnableProtectState();
        progressBar.setVisibility(View.VISIBLE);
        enableButton.setBackgroundResource(R.drawable.shape_protect_cancel);
        stateTipText.setText(R.string.netprotect_function_state_disabling);
    }

    @Override
    public void showProtectingTip() {
        if (stateText != null) {
            // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
            stateText.setText(Html.fromHtml(getString(R.string.netprotect_nettip_protecting)));
        }
    }

    @Override
    public void showNeedProtectTip() {
        if (stateText != null) {
            stateText.setText(Html.fromHtml(getString(R.string.netprotect_nettip_need_protect)));
        }
    }

    @Override
    public void showPermissionPrompt() {
        // A new dialog is built on each call; none is kept in a field.
        PermissionPromptDialog dialog = new PermissionPromptDialog(this, false);
        dialog.setContent(getString(R.string.netprotect_protect_permission_tip, getString(R.string
                .app_name)));

        dialog.setListener(new ConfirmCommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Below Lollipop, confirming does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A false result shows the usage-access toast. A true result shows the
                    // permission guide overlay, created on the application context.
                    if (!AppUtils2.hasUsageAccess(NetProtectActivity.this, requestCode)) {
                        Toast.makeText(NetProtectActivity.this, NetProtectActivity.this.getResources()
                                .getString(R.string.usage_access_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        PermissionGuideFloatView permissionGuideFloatView = new PermissionGuideFloatView
                                (TheApplication.getAppContext());
                        permissionGuideFloatView.showGuide(true);
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onBack() {

            }
        });
        dialog.show();

    }

    @Override
    public void hideLoadingText() {
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWarnBackground() {
        if (topLayout != null) {
            topLayout.setBackgroundResource(R.drawable.shape_gradient_warn_bg);
        }
    }

    @Override
    public void showNormalBackground() {
        if (topLayout != null) {
            topLayout.setBackgroundResource(R.drawable.shape_gradient_common_bg);
        }
    }

    /**
     * Pauses the presenter's task when the screen turns off and resumes it when the screen turns
     * on.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (presenter == null) {
                return;
            }

            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {

                presenter.setTaskRunning(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

                presenter.setTaskRunning(false);
            }
        }
    };

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener's callback is empty, so a home press is received but changes nothing here.
        if (homeWatcher3 == null) {
            homeWatcher3 = new HomeWatcherReceiver();
            homeWatcher3.setHomeListener(new HomeWatcherReceiver.HomeListener() {
                @Override
                public void onHomePressed() {
                }
            });
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on every resume and removed in onPause to keep the pair balanced;
        // unregistering a receiver that is not registered throws.
        registerReceiver(homeWatcher3, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(homeWatcher3);
    }

    @Override
    public void showIntroDialog(boolean isProtect) {
        // An existing dialog is reused, so isProtect applies only when the dialog is first
        // created.
        if (protectDialog == null) {
            protectDialog = new FunctionIntroDialog(this, isProtect);
        }
        // Showing waits for helpView's next layout pass, so the dialog appears only after the
        // screen has been laid out.
        helpView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each call shows the dialog once rather
                // than on every later layout.
                ViewUtils.removeOnGlobalLayoutListener(helpView, this);
                protectDialog.show();
            }
        });
    }
}
