package com.go.news.ui.refreshlayout;

import android.graphics.Color;
import android.support.v4.widget.CircularProgressDrawable;

/** The refresh spinner of a RefreshLayout: a circular progress in the news colours. */
public class RefreshDrawable extends CircularProgressDrawable {

    public RefreshDrawable(RefreshLayout layout) {
        super(layout.getContext());
        setStyle(DEFAULT);
        // The spinner cycles through these colours in this order.
        setColorSchemeColors(Color.parseColor("#FF4081"), Color.parseColor("#3F51B5"), Color.parseColor("#4CAF50"));
        // RefreshLayout.setRefreshDrawable copies these colours and this background onto its
        // spinner.
        setBackgroundColor(Color.WHITE);
    }
}
