/*
 * Pager adapter that builds one ListArticleDetailFragment for each item string, passing the string
 * and its index. When constructed, it also finds where PlaybackState.currentCategoryId sits in the
 * items and records that index and the matching page number back into PlaybackState. It keeps a
 * ruby-visibility flag that is pushed into each live fragment whenever the pager asks for item
 * positions.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.fragment.ListArticleDetailFragment;

import java.util.ArrayList;
import java.util.List;

public final class ArticlePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Entries are cast to String in getItem and compared with PlaybackState.currentCategoryId in
     * the constructor.
     */
    public final List items;
    /**
     * Read in getItemPosition; set it and then call notifyDataSetChanged to push the new value
     * into every fragment that is alive.
     */
    public boolean rubyVisible;

    public ArticlePagerAdapter(FragmentManager fragmentManager,List items) {
        super(fragmentManager);
        List<Fragment> fragmentList = new ArrayList<>();
        this.items =  items;
        int position = 0;
        // Linear search that stops at the first match; if no item matches, PlaybackState is left
        // untouched.
        while (true) {
            if (position >= items.size()) {
                break;
            } else if (PlaybackState.currentCategoryId.equals(items.get(position))) {
                PlaybackState.currentPosition = position;
                // Assumes PlaybackState.articleList lines up index by index with items and holds
                // ItemData whose pageNumber is numeric, such as "12" becoming 12; a non-numeric
                // value throws NumberFormatException out of the constructor.
                PlaybackState.articleOffset = Integer.parseInt(((ItemData) PlaybackState.articleList.get(position)).pageNumber);
                break;
            } else {
                position++;
            }
        }
    }

    @Override
    public Fragment getItem(int index) {
        return ListArticleDetailFragment.newInstance((String)items.get(index), index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager calls this for each live fragment after notifyDataSetChanged, which makes it a
        // hook for refreshing ruby text; returning the inherited result keeps the fragment in
        // place instead of recreating it.
        if (object instanceof ListArticleDetailFragment) {
            ((ListArticleDetailFragment) object).updateRubyText(this.rubyVisible);
        }
        return super.getItemPosition(object);
    }
}
