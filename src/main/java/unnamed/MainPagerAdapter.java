package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jb.networkprotector.BaseFragment;

import java.util.List;

/**
 * Pages a fixed list of fragments.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Not copied: the adapter shows whatever the caller's list holds, so change it only together
     * with notifyDataSetChanged.
     */
    private final List<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager manager, List<BaseFragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); the pager asks only for positions in that range.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
