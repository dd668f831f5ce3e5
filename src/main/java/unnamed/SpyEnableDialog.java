/*
 * Dialog with one button that toggles a feature through SpyEnablePresenter and reports the
 * resulting state to analytics. show asks the presenter for the state first, and onEnabled and
 * onDisabled relabel the button.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkprotector.R;

import unnamed.SpyEnableContract.SpyEnablePresenter;
import unnamed.SpyEnableContract.SpyEnableView;

public class SpyEnableDialog extends BaseDialog implements SpyEnableView
{
    private TextView enableButton;

    private ClickDebouncer clickGuard;

    /**
     * Created during field initialization, before the constructor body runs initViews, so
     * enableButton is still null while the presenter is being constructed.
     */
    private SpyEnablePresenter presenter = new SpyEnablePresenterImpl(this);

    public SpyEnableDialog(Activity activity)
    {
        super(activity);
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        View layout = LayoutInflater.from(ownerActivity).inflate(
            R.layout.dialog_spy_detect_enable, null);
        enableButton = (TextView) ViewFinder.find(layout,R.id.dialog_spy_detect_enable_btu);

        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(48.0F);
        setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        clickGuard = new ClickDebouncer();
    }

    /**
     * Hands cleanup to the presenter.
     */
    public void releasePresenter()
    {
        presenter.release();
    }

    @Override
    public void show()
    {
        // requestEnable runs before super.show, and its result picks the analytics event sent once
        // the dialog is visible.
        boolean enabled = presenter.requestEnable();
        super.show();
        
        if (enabled) {
            Analytics2.reportEvent("c000_cadge_prot_on");
        } else {
            Analytics2.reportEvent("c000_adge_prot_close");
        }
    }

    private void bindListeners()
    {
        enableButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickGuard.isFastClick(v.getId()))
                {
                    return;
                }
                // The dialog closes before toggling; the new state returned by toggle picks the
                // analytics event.
                dismiss();
                
                boolean isSpyEnabled = presenter.toggle();
                if (isSpyEnabled) {
                    Analytics2.reportEvent("c000_cadge_prot_open");
                } else {
                    Analytics2.reportEvent("c000_cadge_prot_close");
                }
                
            }
        });

    }

    @Override
    public void onEnabled()
    {
        enableButton.setText(R.string.dialog_spy_enable_btu_enable_tip);
    }

    @Override
    public void onDisabled()
    {
        enableButton.setText(R.string.dialog_spy_enable_btu_disable_tip);
    }

}
