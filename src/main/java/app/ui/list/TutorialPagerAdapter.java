/*
 * Pages one TutorialFragment per URL string, giving each page its URL and the showPaid flag. As a
 * FragmentStatePagerAdapter, it builds a fresh fragment on each getItem call and lets offscreen
 * pages be destroyed with their state saved.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrorel.app.fragment.TutorialFragment;

import java.util.List;

public final class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    public final List<String> urls;
    public final boolean showPaid;

    public TutorialPagerAdapter(FragmentManager fragmentManager, List<String> list, boolean z) {
        super(fragmentManager);
        this.urls = list;
        this.showPaid = z;
    }

    @Override
    public Fragment getItem(int i) {
        return TutorialFragment.newInstance((String) this.urls.get(i), this.showPaid);
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }
}
