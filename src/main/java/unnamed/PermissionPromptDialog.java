/*
 * Two-button prompt dialog. It inflates its layout, sets its width to the screen width minus 32
 * dp, and passes each button tap to a ConfirmCallback before dismissing. Body and button text are
 * set through setters after construction.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

public class PermissionPromptDialog extends BaseDialog {
    private TextView contentText;

    private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleText;

    private ConfirmCommonDialog.ConfirmCallback listener;

    public PermissionPromptDialog(Activity activity, boolean hasFontAdd) {
        super(activity, hasFontAdd);

        initView();
    }

    private void initView() {
        // Inflated with the application context and no parent, so the size comes only from the
        // LayoutParams passed to setContentView below.
        View contentView = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_permission_prompt, null);

        titleText = (TextView) contentView.findViewById(R.id.dialog_update_layout_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        negativeButton = (TextView) contentView.findViewById(R.id.dialog_update_layout_no_btn);
        positiveButton = (TextView) contentView.findViewById(R.id.dialog_update_layout_yes_btn);

        // Width is the screen width in pixels minus what dp2px returns for 32 dp; the height wraps
        // the content.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(32F);
        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.bindListeners();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before either button is tapped; the callback runs
                // before the dialog is dismissed.
                listener.onConfirm();
                PermissionPromptDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                PermissionPromptDialog.this.dismiss();
            }
        });
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * Takes a string resource id, which TextView.setText(int) resolves.
     */
    public void setNegativeText(int id) {
        negativeButton.setText(id);
    }

    public void setPositiveText(int id) {
        positiveButton.setText(id);
    }

    public void setListener(ConfirmCommonDialog.ConfirmCallback listener) {
        this.listener = listener;
    }

}
