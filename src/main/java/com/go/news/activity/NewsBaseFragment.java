package com.go.news.activity;

import android.support.v4.app.Fragment;

/**
 * Common parent for the news fragments; it adds nothing to Fragment.
 */
public class NewsBaseFragment extends Fragment {
}
