package com.go.news.ui.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Scrollable row of tabs, one per page of a ViewPager, showing the adapter's page titles. */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final int mPosition;
        private final CharSequence mText;

        Tab(int position, CharSequence text) {
            mPosition = position;
            mText = text;
        }

        public int getPosition() {
            return mPosition;
        }

        public CharSequence getText() {
            return mText;
        }
    }

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * -1 while no tab is selected; otherwise an index into both mTabs and mStrip's children.
     */
    private int mSelected = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the strip grow wider than this view, so it scrolls.
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Page swipes drive the selection, so the tabs follow the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // The adapter set at this call is observed; each data change rebuilds all tabs.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    populate();
                }
            });
        }
        populate();
    }

    private void populate() {
        // Built from scratch: the selection is reset so the select below reports onTabSelected
        // again.
        mStrip.removeAllViews();
        mTabs.clear();
        mSelected = -1;
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp in pixels, e.g. 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final Tab tab = new Tab(i, adapter.getPageTitle(i));
            TextView view = new TextView(getContext());
            view.setText(tab.getText());
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setAlpha(0.6f);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tab reports a reselect, since the pager reports no
                    // change of page.
                    if (tab.getPosition() == mSelected) {
                        select(mSelected);
                    } else {
                        // The pager's onPageSelected then calls select.
                        mViewPager.setCurrentItem(tab.getPosition());
                    }
                }
            });
            mStrip.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mTabs.add(tab);
        }
        if (!mTabs.isEmpty()) {
            // Clamped because the pager's current item can be past the end after the data shrank.
            select(Math.min(mViewPager.getCurrentItem(), mTabs.size() - 1));
        }
    }

    private void select(int position) {
        // Out-of-range positions are ignored, including every position while there are no tabs.
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        Tab tab = mTabs.get(position);
        if (position == mSelected) {
            // Listeners are copied so one may add a listener while being notified.
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        // The old tab is dimmed before mSelected moves, so onTabUnselected receives the old tab.
        if (mSelected >= 0) {
            mStrip.getChildAt(mSelected).setAlpha(0.6f);
            mStrip.getChildAt(mSelected).setSelected(false);
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabUnselected(mTabs.get(mSelected));
            }
        }
        mSelected = position;
        View view = mStrip.getChildAt(position);
        view.setAlpha(1f);
        view.setSelected(true);
        // Centres the tab: left 300, width 100 in a 400-wide view scrolls to 300 - 150 = 150.
        smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onTabSelected(tab);
        }
    }
}
