package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;

/**
 * Result page of a WiFi scan that did not end normally: 4 risky, 11 speed unknown, 2 and 12
 * stopped or not connected.
 */
public class WifiBrokenResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing type give -1. Like 2 and 12, that shows the
        // connection-failed text.
        int type = getArguments() != null ? getArguments().getInt("type", -1) : -1;
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        // The size is in sp.
        text.setTextSize(18);
        text.setTextColor(0xffffffff);
        // The failure icon is drawn above the text.
        text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_detect_check_failed, 0, 0);
        if (type == 4) {
            text.setText(R.string.wifi_detect_wifi_security_failed);
        } else if (type == 11) {
            text.setText(R.string.common_unknown);
        } else {
            text.setText(R.string.wifi_detect_wifi_connected_failed);
        }
        return text;
    }
}
