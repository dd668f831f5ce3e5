/*
 * Help dialog whose only control is an OK button that dismisses it, with rapid repeat clicks
 * ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkprotector.R;

public class SpyHelpDialog extends BaseDialog
{
    private ClickDebouncer clickGuard = new ClickDebouncer();

    public SpyHelpDialog(Activity activity)
    {
        super(activity);
        initView();
    }

    private void initView()
    {
        // Inflated with the application context and sized to the screen width minus 48 dp.
        View layout = View.inflate(getContext().getApplicationContext(), R.layout.dialog_spy_help, null);

        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(48.0F);
        setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The OK button is found in the help layout under the same view id that the enable dialog
        // uses for its button.
        TextView okButton = (TextView) ViewFinder.find(layout,R.id.dialog_spy_detect_enable_btu);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickGuard.isFastClick(v.getId()))
                {
                    return;
                }
                dismiss();
            }
        });

    }
}
