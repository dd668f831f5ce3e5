/*
 * Base class for screens that require the privacy agreement. onCreate closes an extra launcher
 * copy, registers on the app event bus, and then either redirects to PrivacyActivity or calls
 * initContent. A MainThreadEvent that arrives while the agreement flag is still false finishes the
 * screen. onDestroy unregisters from the bus.
 */
package com.jb.networkprotector.function.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.TheApplication;

import org.greenrobot.eventbus.Subscribe;

import unnamed.MainThreadEvent;
import unnamed.MainThreadSubscriber;

public abstract class PrivacyGuardActivity extends BaseActivity
        implements MainThreadSubscriber<MainThreadEvent> {

    @Override
    @Subscribe
    public void onEventMainThread(MainThreadEvent event) {
        // Any main-thread event triggers a new read of the stored flag, and the screen closes
        // whenever it is false.
        if (!PrivacyStore.isPrivacyAgreed()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        // A launcher start of a task whose root is another activity only closes this extra copy
        // and skips registration.
        if (!TextUtils.isEmpty(action)
         && action.equals(Intent.ACTION_MAIN)
         && !isTaskRoot()) {
            finish();
            return;
        }

        TheApplication.getEventBus().register(this);

        // Without agreement the privacy screen is started and this one finishes, so initContent
        // never runs.
        if (!PrivacyStore.isPrivacyAgreed()) {
            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
        } else {
            initContent();
        }
    }

    @Override
    protected void onDestroy() {
        TheApplication.getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * Subclasses build their content here. It is called only when the agreement is already stored.
     */
    protected abstract void initContent();
}
