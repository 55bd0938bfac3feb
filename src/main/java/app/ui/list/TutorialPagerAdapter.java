package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.W_2;

import com.ralrorel.app.fragment.TutorialFragment;

import java.util.List;

public final class TutorialPagerAdapter extends W_2 {
    public final List<String> urls;
    public final boolean showPaid;

    public TutorialPagerAdapter(FragmentManager fragmentManager, List<String> list, boolean z) {
        super(fragmentManager);
        this.urls = list;
        this.showPaid = z;
    }

    @Override
    public Fragment a(int i) {
        return TutorialFragment.newInstance((String) this.urls.get(i), this.showPaid);
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }
}
