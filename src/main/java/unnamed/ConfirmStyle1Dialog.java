/*
 * A confirmation dialog variant whose content area holds two message lines. The title can carry
 * compound drawables, and the first message can be set and recoloured.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

public class ConfirmStyle1Dialog extends ConfirmCommonDialog {

    protected ViewGroup contentView;
    protected TextView message1View;
    protected TextView message2View;

    public ConfirmStyle1Dialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void inflateContent(RelativeLayout parent) {
        // With attachToRoot true, inflate returns the parent passed in, not the inflated layout's
        // own root, so contentView is the shared content area and the lookups below search inside
        // it.
        contentView = (ViewGroup) LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_confirm_style1_layout, parent, true);
        message1View = (TextView) contentView.findViewById(R.id.confirm_dialog_style1_message1);
        message2View = (TextView) contentView.findViewById(R.id.confirm_dialog_style1_message2);
    }

    /**
     * setCompoundDrawables draws nothing for a drawable whose bounds were never set, so callers
     * must call setBounds on each drawable first.
     */
    public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleView.setCompoundDrawables(left, top, right, bottom);
    }

    public void setMessage1(int resId) {
        message1View.setText(getString(resId));
    }
    
    public void setMessage1Color(int color) {
    	message1View.setTextColor(color);
    }

}
