/*
 * Pager adapter that builds a new HumanDbPageDetailFragment for each page id. The constructor
 * stores in PlaybackState.selectedPosition the index of the id equal to PlaybackState.sortKey.
 * When the pager re-checks positions, getItemPosition pushes the needsUpdate flag into each
 * existing detail fragment before deferring to the default result.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.fragment.HumanDbPageDetailFragment;

import java.util.List;

public final class PageFragmentAdapter extends FragmentStatePagerAdapter {
    public final List pageIds;
    public boolean needsUpdate;

    public PageFragmentAdapter(FragmentManager fragmentManager, List pageIds) {
        super(fragmentManager);
        this.pageIds = pageIds;

        // For ids [a, b, c] and sortKey b, selectedPosition becomes 1; with no match it keeps its
        // earlier value, and sortKey must be non-null.
        for (int i = 0; i < pageIds.size(); i++) {
            if (PlaybackState.sortKey.equals(pageIds.get(i))) {
                PlaybackState.selectedPosition = i;
                break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return HumanDbPageDetailFragment.newInstance((String) pageIds.get(position), position);
    }

    @Override
    public int getCount() {

        return pageIds.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        if (object instanceof HumanDbPageDetailFragment) {
            ((HumanDbPageDetailFragment) object).updateView(needsUpdate);
        }
        return super.getItemPosition(object);
    }

}
