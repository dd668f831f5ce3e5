/*
 * Base activity that gives subclasses a translucent window, a click debouncer, and hooks for Home
 * presses and permission grants. onCreate registers three listeners: a locale receiver that
 * finishes the activity, a home watcher on the application context for
 * ACTION_CLOSE_SYSTEM_DIALOGS, and an event-bus subscriber for PermissionGrantedTask. onDestroy
 * undoes each registration before calling super. Subclasses override onHomePressed and
 * onPermissionGranted, which are both empty here.
 */
package com.jb.networkprotector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jb.networkprotector.function.permission.marshmallow.PermissionGrantedTask;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClickDebouncer;
import unnamed.MainThreadSubscriber;

public class BaseActivity extends AppCompatActivity {

	protected Activity activity;
	protected ClickDebouncer helper;
	protected BroadcastReceiver localeReceiver;

	private HomeWatcherReceiver homeWatcher;
	/**
	 * Set in onDestroy; isDestroyed returns it only below API 17, where the framework has no
	 * isDestroyed of its own.
	 */
	protected boolean destroyed;



	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with no parent and passing the view on sends layout IDs through the View
		// overload, so they also get the translucent format.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);


		Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		helper = new ClickDebouncer();

		registerLocaleReceiver();

		homeWatcher = new HomeWatcherReceiver();
		homeWatcher.setHomeListener(new HomeWatcherReceiver.HomeListener() {
			@Override
			public void onHomePressed() {
				BaseActivity.this.onHomePressed();
			}
		});

		// Registered on the application context rather than the activity, so onDestroy must
		// unregister with that same context.
		if (!homeWatcher.isRegistered()) {
			homeWatcher.register(getApplicationContext(),
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}

		// The check keeps a second register call from being made for the same subscriber object.
		if (!TheApplication.getEventBus().isRegistered(mainThreadSubscriber)) {
			TheApplication.getEventBus().register(mainThreadSubscriber);
		}
	}

	protected void onHomePressed() {

	}

	private void registerLocaleReceiver() {
		localeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any locale change closes the activity rather than refreshing its views in place.
				BaseActivity.this.finish();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		this.registerReceiver(localeReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		try {
			// If the superclass back handling throws, the activity is finished instead, so the
			// press still leaves the screen.
			super.onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (localeReceiver != null) {
			this.unregisterReceiver(localeReceiver);
		}
		destroyed = true;

		if(helper != null){
			helper = null;
		}

		// The receiver is unregistered only when isRegistered reports true, and the field is
		// cleared only in that branch.
		if (homeWatcher != null && homeWatcher.isRegistered()) {
			homeWatcher.unregister(getApplicationContext());
			homeWatcher = null;
		}

		if (TheApplication.getEventBus().isRegistered(mainThreadSubscriber)) {
			TheApplication.getEventBus().unregister(mainThreadSubscriber);
		}

		super.onDestroy();
	}

	@Override
	public boolean isDestroyed() {
		// On API 17 and above the framework state is used, and the flag set in onDestroy is
		// ignored.
		if (Build.VERSION.SDK_INT >= 17) {
			return super.isDestroyed();
		} else {
			return destroyed;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started through this method, from this class or a subclass, gets the
		// in/out animation pair.
		overridePendingTransition(R.anim.in, R.anim.out);
	}


	protected void onPermissionGranted() {

	}

	/**
	 * receive permission granted event and notify activity
	 */
	private MainThreadSubscriber<PermissionGrantedTask> mainThreadSubscriber = new MainThreadSubscriber<PermissionGrantedTask>() {
		// Created as a field initializer, so it exists before onCreate registers it. Events are
		// delivered on the main thread and forwarded to the onPermissionGranted hook.
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventMainThread(PermissionGrantedTask event) {
			BaseActivity.this.onPermissionGranted();
		}
	};



}
