/*
 * Shows a confirmation screen after data-plan setup: this month's total traffic from TrafficStats2
 * is formatted and displayed, and six views slide up and fade in one after another. onCreate
 * builds one animator set per view through buildEntryAnimation and starts each with a growing
 * delay; the back button just finishes.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import unnamed.BezierInterpolator;
import unnamed.SizeFormatter;
import unnamed.TrafficStats2;

public class FlowSetUpFinishActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView totalTrafficText;
    private final TrafficStats2 trafficData = new TrafficStats2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_set_up_finish);

        LinearLayout flowSetUpTitle = (LinearLayout) findViewById(R.id.flow_set_up_finish_title);
        ImageView flowSetUpImg = (ImageView) findViewById(R.id.flow_set_up_img);
        LinearLayout trafficLine = (LinearLayout) findViewById(R.id.flow_set_up_traffic_line);
        TextView flowSetUp = (TextView) findViewById(R.id.flow_set_up_finish);
        TextView flowSetFinishDes1 = (TextView) findViewById(R.id.flow_set_finish_des1);
        TextView flowSetFinishDes2 = (TextView) findViewById(R.id.flow_set_finish_des2);
        totalTrafficText = (TextView) findViewById(R.id.flow_set_up_finish_total_traffic);
        // Index 0 of the split result is the number and index 1 the unit. Commas are removed from
        // the number, the unit is appended and a trailing space added, e.g. "1,024" and "MB"
        // become "1024MB ".
        String[] resuilt = SizeFormatter.split((double) trafficData.getMonthTotalTraffic());
        totalTrafficText.setText(String.format("%s ", resuilt[0].replace(",", "") + resuilt[1])); //输出总流量

        backButton = (ImageButton) findViewById(R.id.flow_set_finish_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowSetUpFinishActivity.this.finish();
            }
        });

        View[] array = new View[]{
                flowSetUpTitle,
                flowSetUpImg,
                trafficLine,
                flowSetUp,
                flowSetFinishDes1,
                flowSetFinishDes2,
        };

        // Delays grow by 100 ms from 220 ms, so the first view starts at 220 ms and the sixth at
        // 720 ms.
        int length = array.length;
        for (int i = 0; i < length; i++) {
            AnimatorSet set = buildEntryAnimation(array[i]);
            set.setStartDelay(220 + i * 100);
            set.start();
        }
    }

    /**
     * Pairs a 500-pixel upward slide with a fade from 0 to 1, both 1500 ms long. The set's Bezier
     * interpolator is applied to both child animators, replacing the accelerate interpolator given
     * to the slide.
     */
    private AnimatorSet buildEntryAnimation(final View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", 500f, 0f);
        transY.setDuration(1500);
        transY.setInterpolator(new AccelerateInterpolator(0.5f));
        transY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Makes the view visible only when its delayed start arrives, so a view hidden in
                // the layout stays hidden until its turn.
                view.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alpha.setDuration(1500);
        set.setInterpolator(new BezierInterpolator(0f, 1f, 0f, 1f));
        set.play(alpha).with(transY);
        return set;
    }
}
