/*
 * Shows an introductory tip dialog that closes on its OK button. Its top banner uses the common or
 * the warning gradient, chosen by the constructor flag. The view is built inside the constructor,
 * so commonStyle must be assigned before initView runs; otherwise the field is still false and the
 * warning style is always picked.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkprotector.R;

public class FunctionIntroDialog extends BaseDialog {
    private final String TAG = "FunctionIntroduceDialog";
    private final ClickDebouncer clickGuard;
    private View topBackground;
    private boolean commonStyle = false;

    public FunctionIntroDialog(Activity ownerActivity, boolean commonStyle) {
        super(ownerActivity);
        this.commonStyle = commonStyle;
        clickGuard = new ClickDebouncer();
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_net_protect_dital_tip, null);
        topBackground = ViewFinder.findView(contentView, R.id.dialog_net_protect_dital_tip_top_bg);
        topBackground.setBackgroundResource(commonStyle ? R.drawable.shape_gradient_common_bg_round_corner : R.drawable.shape_gradient_warn_bg_round_corner);
        ViewFinder.findView(contentView, R.id.net_pro_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from isFastClick for this view id makes the tap do nothing, so a
                // rapid second tap cannot dismiss twice.
                if(clickGuard.isFastClick(v.getId())) {
                    return;
                }
                dismiss();
            }
        });

        // Leaves a 32dp margin across the dialog: if dpToPx(32) returns 96, a 1080px-wide screen
        // gives a 984px dialog.
        int pureDialogWidth = ownerActivity.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(32.0F);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        setContentView(contentView, new ViewGroup.LayoutParams(pureDialogWidth, dialogHeight));
    }
}
