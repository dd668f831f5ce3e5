/*
 * Runs a test screen for viewing and overriding stored settings. It reads and writes the A/B user
 * type under "key_ab_test_user", reports buy-user and channel values through the buy-channel
 * library, and overrides the float ad type through a reset flag plus a chosen integer. It can also
 * show the automatic Wi-Fi scan view and broadcast an install-referrer intent to this app.
 * onCreate binds the views before loading current values, because loading writes into them, and
 * the user type found at load is kept so the cancel button can put it back.
 */
package com.jb.networkprotector.function.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.buychannel.c;
import com.evrotia.commerce.buychannel.d;

import unnamed.AutoScanModel;
import unnamed.AutoScanPresenter;
import unnamed.BuyChannelManager;
import unnamed.GaConstants;
import unnamed.WifiAutoScanFloatView;

/**
 * Every button routes through the single onClick below by view id; the radio group uses its own
 * listener instead.
 */
public class ModifyTestActivity extends AppCompatActivity implements View.OnClickListener {

	String testVersionCode = "201702028000";
	private EditText userTypeEdit;
	private EditText channelEdit;
	/**
	 * Snapshot of the stored user type taken when the screen opens; restoreAllData writes it back.
	 */
	private String savedUserType;
	private RadioGroup userTypeGroup;
	private TextView isBuyUserText;
	private RadioButton otherTypeButton;
	/**
	 * Built with String.valueOf from a boolean, so it is always "true" or "false" and never empty.
	 */
	private String userTypeValue;
	private String channelCode;

	private Button openWifiColorButton, closeWifiColorButton, showDialogButton;
	private Button wifiAutoScanButton;
	private WifiAutoScanFloatView autoScanner;

	private EditText floatAdTypeEdit;
	private Button floatAdTypeConfirmButton;
	private Button floatAdTypeRecoverButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_test);

		bindViews();
		loadCurrentSettings();
	}

	private void loadCurrentSettings() {

		savedUserType = ConfigStore.getInstance(this).getString("key_ab_test_user", "");
		userTypeValue = String.valueOf(BuyChannelManager.getInstance().isBuyUser());
		channelCode = BuyChannelManager.getInstance().getBuyChannel();

		if(!TextUtils.isEmpty(savedUserType)) {
			// The "other" button is hidden first and only the default branch shows it again,
			// labelled with the stored value; a stored "x" becomes a checked "other" button
			// reading "x".
			otherTypeButton.setVisibility(View.GONE);
			switch (savedUserType) {
				case "a":
					// bindViews has already set the group's listener, so checking a button here
					// fires it and saves the same value again with toasts.
					userTypeGroup.check(R.id.rb_hide_a);
					userTypeEdit.setText("a");
					break;
				case "b":
					userTypeGroup.check(R.id.rb_hide_b);
					userTypeEdit.setText("b");
					break;
				case "c":
					userTypeGroup.check(R.id.rb_hide_c);
					userTypeEdit.setText("c");
					break;
				case "d":
					userTypeGroup.check(R.id.rb_hide_d);
					userTypeEdit.setText("d");
					break;
				case "z":
					userTypeEdit.setText("z");
					userTypeGroup.check(R.id.rb_hide_z);
					break;
				default:
					otherTypeButton.setText(savedUserType);
					userTypeEdit.setText(savedUserType);
					otherTypeButton.setChecked(true);
					otherTypeButton.setVisibility(View.VISIBLE);
					break;
			}
		}

		if(!TextUtils.isEmpty(userTypeValue)) {
			isBuyUserText.setText(userTypeValue);
		}

		if(!TextUtils.isEmpty(channelCode)) {
			channelEdit.setText(channelCode);
		}
	}

	private void bindViews() {
		Button btn_is_buy = (Button) findViewById(R.id.btn_hide_page_is_buy_user);
		Button btn_is_not_buy = (Button) findViewById(R.id.btn_hide_page_is_not_buy_user);
		Button btn_all_confirm = (Button) findViewById(R.id.btn_all_confirm_back2);
		Button btn_user_type_confirm = (Button) findViewById(R.id.btn_user_type_confirm);
		Button btn_user_channel_confirm = (Button) findViewById(R.id.btn_hide_page_user_channel_confirm);
		Button btn_all_cancel = (Button) findViewById(R.id.btn_all_cancel_back);

		// These asserts run only when assertions are enabled; otherwise a missing button fails at
		// the setOnClickListener call.
		assert btn_is_buy != null;
		btn_is_buy.setOnClickListener(this);
		assert btn_is_not_buy != null;
		btn_is_not_buy.setOnClickListener(this);
		assert btn_all_confirm != null;
		btn_all_confirm.setOnClickListener(this);
		assert btn_user_type_confirm != null;
		btn_user_type_confirm.setOnClickListener(this);
		assert btn_user_channel_confirm != null;
		btn_user_channel_confirm.setOnClickListener(this);
		assert btn_all_cancel != null;
		btn_all_cancel.setOnClickListener(this);

		userTypeEdit = (EditText) findViewById(R.id.et_hide_page_user_type);
		channelEdit = (EditText) findViewById(R.id.et_hide_page_user_channel);
		isBuyUserText = (TextView) findViewById(R.id.tv_is_buy_user);
		userTypeGroup = (RadioGroup) findViewById(R.id.rg_hide_user_type);
		otherTypeButton = (RadioButton) findViewById(R.id.rb_hide_other);

		userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice saves the letter, mirrors it into the edit box and toasts;
				// saveUserType toasts as well, so one pick shows two toasts.
				switch (checkedId) {
					case R.id.rb_hide_a:
						saveUserType("a");
						userTypeEdit.setText("a");
						unnamed.AppUtils2.showToast(TheApplication.getAppContext(), "用户类型  a");
						break;
					case R.id.rb_hide_b:
						saveUserType("b");
						userTypeEdit.setText("b");
						unnamed.AppUtils2.showToast(TheApplication.getAppContext(), "用户类型  b");
						break;
					case R.id.rb_hide_c:
						saveUserType("c");
						userTypeEdit.setText("c");
						unnamed.AppUtils2.showToast(TheApplication.getAppContext(), "用户类型  c");
						break;
					case R.id.rb_hide_d:
						saveUserType("d");
						userTypeEdit.setText("d");
						unnamed.AppUtils2.showToast(TheApplication.getAppContext(), "用户类型  d");
						break;
					case R.id.rb_hide_z:
						saveUserType("z");
						userTypeEdit.setText("z");
						unnamed.AppUtils2.showToast(TheApplication.getAppContext(), "用户类型  z");
						break;
				}
			}
		});

		openWifiColorButton = (Button) findViewById(R.id.btn_open_wifi_color);
		closeWifiColorButton = (Button) findViewById(R.id.btn_close_wifi_color);
		showDialogButton = (Button) findViewById(R.id.btn_show_dialog);
		wifiAutoScanButton = (Button) findViewById(R.id.btn_wifi_auto_scan);

		openWifiColorButton.setOnClickListener(this);
		closeWifiColorButton.setOnClickListener(this);
		showDialogButton.setOnClickListener(this);
		wifiAutoScanButton.setOnClickListener(this);

		floatAdTypeEdit = (EditText) findViewById(R.id.et_float_ad_type);
		floatAdTypeConfirmButton = (Button) findViewById(R.id.btn_float_ad_type_confirm);
		floatAdTypeRecoverButton = (Button) findViewById(R.id.btn_float_ad_type_recover);

		ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
		// Reset defaults to true, and only an explicit false shows the stored type, which itself
		// defaults to 0.
		boolean resetType = configStore.getBoolean("reset_float_ad_type", true);
		if(!resetType){
			int typeChecked = configStore.getInt("float_ad_type_chosen", 0);
			floatAdTypeEdit.setText(typeChecked + "");
		}

		floatAdTypeConfirmButton.setOnClickListener(this);
		floatAdTypeRecoverButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_user_type_confirm:
				// Typed text is lower-cased and saved without checks; saving an empty string makes
				// loadCurrentSettings treat the type as unset next time.
				saveUserType(userTypeEdit.getText().toString().toLowerCase());
				break;
			case R.id.btn_hide_page_is_buy_user:
				reportBuyUser("true");
				// The label shows the button's value directly rather than rereading the buy state.
				isBuyUserText.setText("true");
				break;
			case R.id.btn_hide_page_is_not_buy_user:
				reportBuyUser("false");
				isBuyUserText.setText("false");
				break;
			case R.id.btn_hide_page_user_channel_confirm:
				reportChannel(channelEdit.getText().toString());
				break;
			case R.id.btn_all_confirm_back2:
				finish();
				break;
			case R.id.btn_all_cancel_back:
				restoreAllData();
				break;
			case R.id.btn_show_dialog:
				sendInstallReferrer();
				break;
			case R.id.btn_wifi_auto_scan:
				// The scan view and its presenter are built on the first click and reused after
				// that.
				if(autoScanner == null) {
					autoScanner = new WifiAutoScanFloatView();
					autoScanner.setPresenter(new AutoScanPresenter(autoScanner, new AutoScanModel()));
				}

				autoScanner.show();

				Toast.makeText(
						this,
						"此处触发的自动扫描显示的文案会有一些不对，只能用于测试广告！",
						Toast.LENGTH_LONG
				).show();

				break;
			case R.id.btn_float_ad_type_confirm:
				saveFloatAdType();
				break;
			case R.id.btn_float_ad_type_recover:
				resetFloatAdType();
				break;
		}
	}

	private void resetFloatAdType(){
		ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
		// Only the flag is set; the chosen integer stays stored but is no longer shown when the
		// screen next opens.
		configStore.putBoolean("reset_float_ad_type", true);
	}

	private void saveFloatAdType(){
		ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
		// Empty or non-numeric input is ignored, and nothing is saved.
		int type;
		try {
			type = Integer.parseInt(floatAdTypeEdit.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// Written only after a successful parse; entering "3" stores reset=false and chosen=3, so
		// the next open shows "3".
		configStore.putBoolean("reset_float_ad_type", false);
		configStore.putInt("float_ad_type_chosen", type);
	}

	private void sendInstallReferrer() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		// Restricting the broadcast to this package means only this app's receivers get it.
		intent.setPackage("com.jb.networkprotector");
		String referrer = "utm_send=" + "wbqchchjlxh";
		intent.putExtra("referrer", referrer);
		sendBroadcast(intent);
	}

	private void reportBuyUser(String isBuyUser) {
		c.a(TheApplication.getInstance()).a("fb", d.a.from_ga, GaConstants.UserType.userbuy, GaConstants.ChannelType.GA_USERBUY, "", null, "", "");
	}

	private void saveUserType(String type) {
		unnamed.AppUtils2.showToast(getApplicationContext(), type);
		ConfigStore.getInstance(this).putString("key_ab_test_user", type);
	}

	private void reportChannel(String channel) {
		// The channel text goes through exactly as typed, with no trimming or empty check.
		c.a(TheApplication.getInstance()).a(channel, d.a.from_ga, GaConstants.UserType.userbuy, GaConstants.ChannelType.GA_USERBUY, "", null, "", "");
	}

	private void restoreAllData() {
		// The snapshot is restored only if one existed at open, so a type first set during this
		// visit remains; buy-user and channel reports are not undone. The screen closes
		// afterwards.
		if(!TextUtils.isEmpty(savedUserType)) {
			ConfigStore.getInstance(this).putString("key_ab_test_user", savedUserType);
		}
		unnamed.AppUtils2.showToast(getApplicationContext(), "已回滚所有数据");
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
