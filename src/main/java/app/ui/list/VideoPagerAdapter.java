package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a0_2;

import com.ralrorel.app.fragment.VideoListFragment;

import java.util.List;

public final class VideoPagerAdapter extends a0_2 {
    public final List titles;

    public VideoPagerAdapter(FragmentManager manager, List titles) {
        super(manager);
        this.titles = titles;
    }

    @Override
    public final Fragment a(int position) {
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
