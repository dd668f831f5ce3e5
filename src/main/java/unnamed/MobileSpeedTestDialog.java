/*
 * Confirmation dialog that asks before starting a mobile-network speed test. Confirming opens the
 * single-test screen in speed mode with "mobile" as its source. Cancel and back add no action of
 * their own.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jb.networkprotector.R;
import com.jb.networkprotector.newwifidetect.SingleTest;

public class MobileSpeedTestDialog extends ConfirmStyle1Dialog {

    public MobileSpeedTestDialog(Activity activity) {
        super(activity);
        initDialog();
    }

    private void initDialog() {
        // The height is given in dp and converted to pixels for the current screen density.
        setHeight(DensityUtils.dpToPx(220.0F));
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.dialog_mobile_speed_icon);
        // A Drawable draws nothing without bounds, so they are set to its intrinsic size before it
        // is handed to the dialog.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        setDrawables(drawable,null,null,null);
        setTitle(R.string.home_mobile_speed_test_dialog_title);
        setTitleColor(ContextCompat.getColor(getContext(),R.color.new_dialog_title));
        setMessage1(R.string.home_mobile_speed_test_dialog_message);
        setMessage1Color(ViewUtils.getColor(getContext(),R.color.new_dialog_title));
        setConfirmText(R.string.common_ok);
        setCancelText(R.string.common_cancel);
        setCallback(new ConfirmCommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Context context = getContext();
                Intent intent = new Intent(context,SingleTest.class);
                intent.putExtra("type","speed");
                intent.putExtra("from","mobile");
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // an Activity context launches into its own task without it.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onBack() {
            }
        });
    }
}
