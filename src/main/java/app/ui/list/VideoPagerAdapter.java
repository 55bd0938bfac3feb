/*
 * Pager adapter with one page per title. getItem returns a VideoListFragment built by
 * newInstance(position) on a fresh instance, and both the count and the tab text come from titles,
 * so positions must stay within that list.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralrorel.app.fragment.VideoListFragment;

import java.util.List;

public final class VideoPagerAdapter extends FragmentPagerAdapter {
    public final List titles;

    public VideoPagerAdapter(FragmentManager manager, List titles) {
        super(manager);
        this.titles = titles;
    }

    @Override
    public final Fragment getItem(int position) {
        return new VideoListFragment().newInstance(position);
    }

    @Override
    public final int getCount() {
        return this.titles.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) this.titles.get(position);
    }
}
