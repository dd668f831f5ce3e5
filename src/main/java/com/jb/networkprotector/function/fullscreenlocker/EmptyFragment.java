/*
 * Supplies a blank page, inflated from the empty layout, which the locker pager uses as the page
 * the user slides to in order to unlock.
 */
package com.jb.networkprotector.function.fullscreenlocker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;

public class EmptyFragment extends BaseFragment {
    
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means no parent layout params are applied to the view.
        return inflater.inflate(R.layout.empty,null);
    }
}
