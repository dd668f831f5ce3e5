/*
 * A base confirmation dialog whose constructor builds a shared layout of a title, confirm and
 * cancel buttons, and a content area that subclasses fill through inflateContent. A click on
 * either button sets the confirmed flag, notifies the optional ConfirmCallback and dismisses the
 * dialog. Dismissal then reports the flag to the DismissListener and resets it. showDialog applies
 * the stored height to the window before showing.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

/**
 * 信息确认弹框
 */
public abstract class ConfirmCommonDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    public interface ConfirmCallback {

        void onConfirm();

        void onCancel();

        /**
         * Callback when back button is pressed.
         */
        void onBack();
    }

    public interface DismissListener {
        void onResult(boolean confirmed);
    }

    protected TextView titleView;
    protected TextView confirmButton;
    protected TextView cancelButton;
    protected RelativeLayout contentLayout;
    /**
     * True only between a confirm click and the next dismissal, so a back press or a cancel click
     * reports false to the listener.
     */
    protected boolean confirmed = false;

    protected ConfirmCallback callback;
    protected DismissListener listener;
    
    /**
     * Window height in pixels that showDialog applies.
     */
    protected int height;

    public ConfirmCommonDialog(Activity activity) {
        super(activity);
        initViews(activity);
    }

    /**
     * Runs from the constructor, so inflateContent executes before any subclass constructor body
     * or field initializer; a subclass field with an initializer would overwrite what
     * inflateContent assigned to it.
     */
    protected void initViews(Activity activity) {
        setContentView(R.layout.dialog_common_confirm_layout);
        // getDimension returns a float and the cast truncates it, e.g. 240.75 becomes 240.
        height = (int) activity.getResources().getDimension(R.dimen.dialog_common_height);
        titleView = (TextView) findViewById(R.id.confirm_common_dialog_title);
        confirmButton = (TextView) findViewById(R.id.confirm_common_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.confirm_common_dialog_cancel);
        contentLayout = (RelativeLayout) findViewById(R.id.confirm_common_dialog_contentview);
        inflateContent(contentLayout);

        setOnDismissListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Gives the cancel button its default label; callers can replace it later through
        // setCancelText.
        setCancelText(R.string.common_cancel);
    }

    /**
     * 设置标题字体颜色
     * @param color
     */
    public void setTitleColor(int color) {
    	titleView.setTextColor(color);
    }
    
    public void setTitle(int resId) {
        titleView.setText(getString(resId));
    }

    public void setConfirmText(int resId) {
        if (confirmButton != null) {
            confirmButton.setText(getString(resId));
        }
    }

    public void setCancelText(int resId) {
        if (cancelButton != null) {
            cancelButton.setText(getString(resId));
        }
    }

    public void setHeight(int height){
        // Only stored here; it takes effect the next time showDialog runs.
        this.height = height;
    }
    
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /** 
     * @see android.app.Dialog#show()
     */
    public void showDialog() {
        setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        show();
    }
    
    protected abstract void inflateContent(RelativeLayout parent);

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onResult(confirmed);
        }
        // Reset after reporting so a reused dialog starts its next showing unconfirmed.
        confirmed = false;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (callback != null) {
            callback.onBack();
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it sees the dialog still open, and the listener
        // later receives true through onDismiss.
        if (v.equals(confirmButton)) {
            confirmed = true;
            if (callback != null) {
                callback.onConfirm();
            }
            dismiss();
        } else if (v.equals(cancelButton)) {
            confirmed = false;
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        }
    }

}
