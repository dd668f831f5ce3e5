/*
 * Shows a prompt asking the user to grant the app a permission, with cancel and OK buttons; every
 * constructor inflates the layout and wires both buttons.
 */
package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.AppUtils2;
import unnamed.ToggleState;
import unnamed.ViewFinder;

/**
 * 请求权限的弹窗
 */
public class RequestPermissionView extends RelativeLayout {
    public RequestPermissionView(Context context) {
        super(context);
        setupView();
    }

    public RequestPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public RequestPermissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Each constructor calls this exactly once, so the layout is inflated and the listeners are
     * set once per instance.
     */
    private void setupView() {
        inflate(getContext(), R.layout.layout_app_permission_request, this);
        bindViews();
    }

    private void bindViews() {
        TextView infoView = ViewFinder.find(this, R.id.tv_app_permission_request_desc);
        TextView cancelView = ViewFinder.find(this, R.id.tv_app_permission_request_cancel);
        TextView okView = ViewFinder.find(this, R.id.tv_app_permission_request_ok);
        String appName = getContext().getString(R.string.app_name);
        // The app's own name is formatted into the request text.
        infoView.setText(getContext().getString(R.string.request_app_permission_content, appName));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only posts ToggleState(true) on the event bus and leaves this view's own
                // visibility unchanged.
                TheApplication.getEventBus().post(new ToggleState(true));
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK passes the application context and the value 1 to AppUtils2.launch, and it
                // neither hides the view nor posts an event.
                AppUtils2.launch(TheApplication.getAppContext(), 1);
            }
        });
    }
}
