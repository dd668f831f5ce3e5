/*
 * Shows the result of a network scan driven by a ScanPresenterImpl. The activity builds its views,
 * hands itself to the presenter as its ScanContract.ScanView, and from then on reacts to the
 * presenter's callbacks, which fill the device list, animate the progress bar and counter, and
 * switch the mode layouts. The scan starts on the first window focus, not in onCreate, and the
 * refresh button restarts it only when the presenter allows. The list always has one footer row
 * holding the offline button and may gain a header row for the default entry, which is why tapped
 * positions are shifted by one. The title back button, system back and a home press during an
 * unfinished scan all go through exitWithReason, which tears down the presenter, dialogs and
 * animator.
 */
package com.jb.networkprotector.function.rubnetwork.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickDebouncer;
import unnamed.Analytics2;
import unnamed.ListViewRefresher;
import unnamed.MachineBean;
import unnamed.MachineDetailDialog;
import unnamed.NetworkAdapter;
import unnamed.NetworkScanSupport;
import unnamed.ScanContract;
import unnamed.ScanPresenterImpl;
import unnamed.SpyEnableDialog;
import unnamed.SpyHelpDialog;
import unnamed.ViewFinder;

/**
 * 防蹭网
 */
public class RubNetWorkActivity extends BaseActivity implements
		ScanContract.ScanView {
	private final String tag = "RubNetWorkActivity";
	/**
	 * Request code used when opening the history page; onActivityResult reloads the records only
	 * for a result carrying this code.
	 */
	private final int REQUEST_CODE = 1;
	private TextView routeNameText, routeStateText,
			refreshBtn, enableSpyBtn, disableSpyBtn,
			viewHistoryBtn,
			offlineBtn, refreshStateTip,
			viewHistoryNewTip;
	private ImageButton backBtn;
	private View moreBtn, extraLayout,
			disableSpyLayout;
	private HomeWatcherReceiver homeWatcher5;
	/**
	 * True until the window first gains focus; onWindowFocusChanged clears it so the scan starts
	 * once per activity instance.
	 */
	private boolean firstFocus = true;
	private SpyHelpDialog moreDialog;
	private MachineDetailDialog machineDialog;
	private SpyEnableDialog noticeDialog;
	/**
	 * Shared by every click handler below; each handler returns early when isFastClick reports
	 * true for its own view id.
	 */
	private ClickDebouncer clickFilter;
	private ImageView machineImg;
	private ListView machineList;
	private ProgressBar progressBar;
	private NetworkAdapter machineAdapter;
	/**
	 * The current counter and progress animation; showProgress replaces it, while showTotalCount,
	 * showScanDone and exitWithReason check or cancel it.
	 */
	private ValueAnimator progressAnimator;
	private ScanPresenterImpl presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rubnetwork);
		initViews();
		initListeners();
		if (presenter != null) {
			Analytics2.reportEvent("f000_cadge_play");
			if(presenter.isWifi()){
			}
		}
	}

	private void initViews() {
		// The presenter must exist before the adapter below, which takes it as its select
		// listener, and before start(), which may call back into this view.
		presenter = new ScanPresenterImpl(this, 
				new NetworkScanSupport());
		routeNameText = ViewFinder.find(this, R.id.activity_rubnetwork_route_name_text);
		routeStateText = ViewFinder.find(this, R.id.activity_rubnetwork_route_state_text);
		backBtn = ViewFinder.find(this, R.id.activity_rubnetwork_back_btu);
		moreBtn = ViewFinder.find(this, R.id.aty_rub_title_more_btn);
		machineImg = ViewFinder.find(this, R.id.activity_rubnetwork_machine_img);
		machineList = ViewFinder.find(this, R.id.activity_rubnetwork_machine_list);
		progressBar = ViewFinder.find(this, R.id.activity_rubnetwork_progressbar);
		refreshStateTip = ViewFinder.find(this,R.id.activity_rubnetwork_refresh_state_tip);
		refreshBtn = ViewFinder.find(this,R.id.activity_rubnetwork_refresh_btu);
		enableSpyBtn = ViewFinder.find(this,R.id.activity_rubnetwork_enable_spy);
		disableSpyBtn = ViewFinder.find(this,R.id.activity_rubnetwork_disable_spy);
		viewHistoryBtn = ViewFinder.find(this,R.id.activity_rubnetwork_view_history);
		disableSpyLayout = ViewFinder.find(this,R.id.activity_rubnetwork_disable_spy_layout);
		viewHistoryNewTip = ViewFinder.find(this,R.id.activity_rubnetwork_view_history_has_new);
		extraLayout = ViewFinder.find(this, R.id.activity_rubnetwork_extra_layout);
		// The footer is added before setAdapter because ListView on releases before KitKat only
		// accepts footers added before the adapter is set.
		addOfflineFooter();
		machineAdapter = new NetworkAdapter();
		machineAdapter.setSelectListener(presenter);
		machineList.setAdapter(machineAdapter);
		// Started last so any callback it makes finds every view field already assigned.
		presenter.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reason 2 marks the system back key: exitWithReason logs the quit event and releases the
		// presenter after the default back handling has run.
		exitWithReason(2);
	}

	private void addOfflineFooter() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_rubnetwork_check_offline_machine, null);
		offlineBtn = ViewFinder.find(v, R.id.item_rubnetwork_check_offline_machine_btu);
		machineList.addFooterView(v);
	}

	private void requestMachines() {
		presenter.startScan();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created once per instance and reused. It is registered on every resume
		// and unregistered in onPause, so those two calls must stay paired.
		if (homeWatcher5 == null) {
			homeWatcher5 = new HomeWatcherReceiver();
			homeWatcher5.setHomeListener(new HomeWatcherReceiver.HomeListener() {

				@Override
				public void onHomePressed() {
					// A home press during an unfinished scan logs the quit and closes the page,
					// and reason 0 keeps exitWithReason from logging it a second time. After a
					// finished scan, only the finished-quit event is logged and the page stays
					// open.
					if (!presenter.isFinished()) {
						Analytics2.reportEvent("f000_cadge_quit");
						exitWithReason(0);
						finish();
					}else{
						Analytics2.reportEvent("f000_cadge_fin_quit");
					}
					if (machineDialog != null && machineDialog.isShowing()) {
					}
				}
			});
		}
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeWatcher5, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the history page, which was started with REQUEST_CODE, reloads the
		// records whatever the result code is.
		if (requestCode == REQUEST_CODE && presenter != null) {
			presenter.loadRecords();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(homeWatcher5);
	}

	private void initListeners() {
		clickFilter = new ClickDebouncer();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// Reason 1 marks the title back button; teardown runs before finish().
				exitWithReason(1);
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// The one help dialog is reused: if it is already on screen it is dismissed first
				// and then shown again.
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();
				}
				if (moreDialog == null) {
					moreDialog = new SpyHelpDialog(RubNetWorkActivity.this);
				}
				moreDialog.show();
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//开始刷新
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// When the presenter refuses a new scan, only the data-error toast appears and no
				// event is logged.
				if(!presenter.isScanAllowed()){
					showDeviceDataErrorToast();
					return;
				}
				
				presenter.startScan();
				Analytics2.reportEvent("c000_cadge_again");
			}
		});
		machineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the first row is the header view, the last one the footer view
				if (!presenter.isFinished() || position == 0 || position == machineAdapter.getItems().size() + 1) {
					return;
				}
				// Converts the list position to an adapter index by skipping the header row. With
				// the header at 0, three devices at 1 to 3 and the footer at 4, tapping position 2
				// opens item 1. Taps are ignored until the presenter reports the scan finished.
				position--;
				// The dialog and its dismiss listener are built once. On each dismissal the dialog
				// is reset and the list redrawn, so any row state changed through the dialog is
				// shown.
				if (machineDialog == null) {
					machineDialog = new MachineDetailDialog(RubNetWorkActivity.this);
					machineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (machineDialog.getResult() == 1
									|| machineDialog.getResult() == 2) {
							}
							Analytics2.reportEvent("f000_cadge_app_quit");
							machineDialog.reset();
							machineAdapter.notifyDataSetChanged();
						}
					});
				}
				machineDialog.showMachine(machineAdapter.getItems().get(
						position));
				machineDialog.show();
				if(presenter != null && presenter.isWifi()){
				}
				Analytics2.reportEvent("f000_cadge_app");
			}
		});
		offlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				Intent intent = new Intent(RubNetWorkActivity.this,
						OfflineMachineActivity.class);
				startActivity(intent);
			}
		});
		enableSpyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				showNoticeDialog();
			}
		});
		disableSpyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				showNoticeDialog();
			}
		});
		viewHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFilter.isFastClick(v.getId())) {
					return;
				}
				// The presenter's result state is reset before the history page opens. The page is
				// started for a result so that its return reloads the records.
				if(presenter != null){
					presenter.resetResultState();
				}
				Intent intent = new Intent(RubNetWorkActivity.this,
						SpyDetectHistoryActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
	}

	@Override
	public void showRecords(ArrayList<MachineBean> list) {
		// A null list is treated as empty, so the call then just clears the rows.
		if(list == null){
			list = new ArrayList<MachineBean>();
		}
		// The adapter's own list is cleared and refilled in place rather than replaced, so
		// getDisplayedRecords keeps returning the same object.
		ArrayList<MachineBean> ls  = machineAdapter.getItems();
		ls.clear();
		for(MachineBean bean : list){
			ls.add(bean);
		}
		machineAdapter.notifyDataSetChanged();
		ListViewRefresher.refresh(machineList);
	}
	
	
	@Override
	public void showRecord(MachineBean bean) {
		// Appends one row per call; no duplicate check is made here.
		machineAdapter.getItems().add(bean);
		machineAdapter.notifyDataSetChanged();
		ListViewRefresher.refresh(machineList);
	}
	
	@Override
	public void showDefault(MachineBean defaultBean) {
		// Each call adds one more header row above the devices; the item click handler treats
		// position 0 as the header.
		View v = LayoutInflater.from(this).inflate(R.layout.item_rubnetwork_header,null);
		TextView machineName = ViewFinder.find(v, R.id.item_rubnetwork_header_machine_name);
        TextView machineIP = ViewFinder.find(v, R.id.item_rubnetwork_header_machine_ip);
        machineName.setText(defaultBean.getMachineName());
        machineIP.setText(defaultBean.getIp());
		machineList.addHeaderView(v);
	}
	
	@Override
	public void clearList() {
		if(machineAdapter != null){
			machineAdapter.getItems().clear();
			machineAdapter.notifyDataSetChanged();
			ListViewRefresher.refresh(machineList);
		}
	}
	
	@Override
	public void showMessage(String msg) {
		if(routeNameText != null){
			routeNameText.setText(msg);
		}
	}

	@Override
	public void showFoundCount(int count) {
		if(routeStateText != null){
			routeStateText.setText(String.valueOf(count));
		}
	}

	@Override
	public void showTitle(String interval) {
		String format = getResources().getString(
				R.string.rub_network_detecte_time);
		String tip = String.format(format, interval);
		if(refreshStateTip != null){
			refreshStateTip.setText(tip);
		}
	}

	@Override
	public void showDetectFailedToast() {
		Toast.makeText(this, getResources().getString(
				R.string.rub_network_error_tip), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void openNoNetworkPage() {
		startActivity(new Intent(this, NoneNetActivity.class));
	}

	@Override
	public void refreshList() {
		if(machineAdapter != null){
			machineAdapter.notifyDataSetChanged();
			ListViewRefresher.refresh(machineList);
		}
		
	}

	@Override
	public List<MachineBean> getDisplayedRecords() {
		// Returns the adapter's live list rather than a copy, so the presenter sees rows added by
		// showRecord or removed by clearList.
		return machineAdapter.getItems();
	}

	@Override
	public void showProgress(int start,final int end,final boolean finished) {
		// Nothing to animate when the counter would not move.
		if(end == start){
			return;
		}
		final int max = progressBar.getMax();
			// If a previous animation is still running, the new one starts from its current value
			// so the counter does not jump back. Cancelling the old animation also fires its end
			// listener.
			if(progressAnimator != null && progressAnimator.isRunning()){
				start = (Integer)progressAnimator.getAnimatedValue();
				progressAnimator.cancel();
			}
			int count = end - start;
			progressAnimator = ValueAnimator.ofInt(start,end);
			progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			// Each step takes 80 ms: start 2 and end 7 give a count of 5 and a duration of 400 ms.
			progressAnimator.setDuration(80 * (count));
			progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer)(animation.getAnimatedValue());
					showFoundCount(value);
					// The bar follows value/end of its max and is held 6 units back until the
					// finishing animation. With max 100, end 10 and value 5 it shows 50 - 6 = 44;
					// once finished it reaches 100 at value 10.
					float result = (float)value / end;
					int offset = !finished?6:0;
					int realVal = (int)(max* result ) - offset;
					progressBar.setProgress(realVal);
				}
			});
			progressAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only an animation marked finished closes the scan UI: it hides the bar, lets
					// the presenter choose the mode layout and shows the refresh button.
					if(finished){
						progressBar.setVisibility(View.INVISIBLE);
						presenter.updateModeView();
						showRefreshButton();
					}
				}
			});
				
			progressAnimator.start();
	}

	@Override
	public void showTotalCount(int count) {
			// While an animation runs, its update listener writes the counter on every frame, so a
			// direct write here would be overwritten. The count is written only when no animation
			// is running.
			if(progressAnimator == null || (progressAnimator != null && !progressAnimator.isRunning())){
				showFoundCount(count);
			}
		
	}

	@Override
	public void showScanDone() {
			// Cancelling also runs the animator's end listener, so a finished animation may
			// already have done some of the steps below; the explicit calls also cover the case
			// where none was running.
			if(progressAnimator != null){
				progressAnimator.cancel();
			}
		// The final count is the number of rows in the adapter, and the bar is filled to its max
		// before it is hidden.
		showFoundCount(machineAdapter.getItems().size());
		progressBar.setProgress(progressBar.getMax());
		progressBar.setVisibility(View.INVISIBLE);
		presenter.updateModeView();
		refreshList();
		showRefreshButton();
	}

	@Override
	public void showStart() {
		// The refresh button is hidden while a scan runs; showRefreshButton brings it back when
		// the finishing animation ends or showScanDone runs.
		if(refreshBtn != null){
			refreshBtn.setVisibility(View.GONE);
		}
	}

	public void showRefreshButton() {
		if(refreshBtn != null){
			refreshBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showIdle() {
		if(extraLayout != null){
			extraLayout.setVisibility(View.VISIBLE);
		}
		if(enableSpyBtn != null && machineImg != null){
			enableSpyBtn.setVisibility(View.VISIBLE);
			machineImg.setImageResource(R.drawable.wifi_free_intension_heighest);
		}
	}

	@Override
	public void showWifiMode() {
		if(extraLayout != null){
			extraLayout.setVisibility(View.VISIBLE);
		}
		if(extraLayout != null){
			extraLayout.setVisibility(View.VISIBLE);
		}
		if(disableSpyLayout != null){
			disableSpyLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void hideDeviceList() {
		if(extraLayout != null){
			extraLayout.setVisibility(View.GONE);
		}
		if(enableSpyBtn != null && machineImg != null){
			enableSpyBtn.setVisibility(View.INVISIBLE);
			machineImg.setImageResource(R.drawable.rub_spy_enable_icon);
		}
		
	}
	
	@Override
	public void showDeviceList() {
		if(extraLayout != null){
			extraLayout.setVisibility(View.GONE);
		}if(disableSpyLayout != null){
			disableSpyLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	// a reason of 0 means the caller has already logged the quit event
	private void exitWithReason(int reason){
		// Reason 0 skips logging. Otherwise the event logged depends on whether the presenter has
		// finished the scan.
		if(reason != 0){
			if(presenter.isFinished()){
				Analytics2.reportEvent("f000_cadge_fin_quit");
			}else{
				Analytics2.reportEvent("f000_cadge_quit");
			}
		}
		// Teardown order: the presenter is destroyed, the detail dialog is detached, the notice
		// dialog releases its presenter and the animation is cancelled. The null checks cover
		// dialogs that were never opened.
		presenter.destroy();
		if(machineDialog != null){
			machineDialog.detach();
		}
		if(noticeDialog != null){
			noticeDialog.releasePresenter();
		}
		if(progressAnimator != null){
			progressAnimator.cancel();
		}
		
	}

	private void showNoticeDialog() {
		if (noticeDialog == null) {
			noticeDialog = new SpyEnableDialog(this);
		}
		noticeDialog.show();
		// The dismiss listener is set again on every show, and each dismissal asks the presenter
		// to reapply the mode layout.
		noticeDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						presenter.applyModeLayout();
					}
				});
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The scan starts on the first focus gain instead of in onCreate; later focus gains, such
		// as after a dialog closes, do not restart it.
		if (hasFocus && firstFocus) {
			requestMachines();
			firstFocus = false;
		}

	}

	

	@Override
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void setScanProgress(int count) {
		if(progressBar != null){
			progressBar.setProgress(count);
		}
		
	}

	@Override
	public void resetProgress() {
		
	}

	@Override
	public void showDeviceDataErrorToast() {
		Toast.makeText(this, getString(R.string.rub_network_error_data_tip), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showNewHistoryCount(int max) {
		if(viewHistoryNewTip != null){
			viewHistoryNewTip.setVisibility(View.VISIBLE);
			viewHistoryNewTip.setText(String.valueOf(max));
		}
	}

	@Override
	public void hideNewHistoryCount() {
		if(viewHistoryNewTip != null){
			viewHistoryNewTip.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void showHasRecords() {
		if(offlineBtn != null){
			offlineBtn.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void showNoRecords() {
		if(offlineBtn != null){
			offlineBtn.setVisibility(View.GONE);
		}
	}

}
