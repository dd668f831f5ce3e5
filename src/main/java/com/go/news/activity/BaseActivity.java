package com.go.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * @description app base activity
 */
public class BaseActivity extends AppCompatActivity {

    protected float windowWidthRatio;
    protected float windowHeightRatio;

    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Intent intent = getIntent();
        // Ratios default to 1 when the launching intent does not supply them.
        windowWidthRatio = intent.getFloatExtra("window_width_ratio", 1);
        // The key spelling here must match the one the sender uses.
        windowHeightRatio = intent.getFloatExtra("widow_height_ratio", 1);
    }
}
