/*
 * Supplies pager tabs of MyClipFragment pages: an 'all' tab with category id -1, followed by one
 * tab per category. fragments and titles are parallel lists, so index i in each describes the same
 * tab. updateTabs either builds fresh fragments or reorders the existing ones to match a new
 * category order. getItemPosition then makes the pager rebuild every page.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrorel.app.data.CategoryModel;
import com.ralrorel.app.fragment.MyClipFragment;

import java.util.ArrayList;
import java.util.List;

public final class ClipPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<MyClipFragment> fragments = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();

    public ClipPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE: ページを常に作り直す
        return -2;
    }

    @Override
    public final int getCount() {
        // Zero tabs until updateTabs has filled the list.
        return (fragments == null) ? 0 : fragments.size();
    }

    public final void updateTabs(List<CategoryModel> categoryModels, boolean isSelected) {

        int i = 0;

        if (isSelected) {

            this.fragments.clear();
            this.titles.clear();

            //category_id ＝-1 全て
            MyClipFragment fragment = MyClipFragment.newInstance("-1", i);
            this.fragments.add(fragment);
            this.titles.add("すべて");

            for (CategoryModel c: categoryModels) {

                // Category tabs are numbered from 1, because 0 is the 'all' tab.
                int j = i + 1;


                fragment = MyClipFragment.newInstance(c.getCategoryId(), j);

                this.fragments.add(fragment);
                titles.add(c.getCategoryName());

                i = j;
            }

        } else {

            // Reorders without recreating fragments. Each category reuses the existing fragment
            // whose category_id argument matches it, a category with no match gets no tab, and a
            // fragment whose category is gone is dropped. Example: tabs [all, A, B] with
            // categories [B, A] become [all, B, A], with tab_index_clip values 1 and 2.
            ArrayList<MyClipFragment> tmpFragments = new ArrayList<>();
            ArrayList<String> tmpTitles = new ArrayList<>();

            // Needs the 'all' tab at index 0, so a call with isSelected true must come first; on
            // an empty list, get(0) throws.
            fragments.get(0).getArguments().putInt("tab_index_clip", 0);
            tmpFragments.add(this.fragments.get(0));
            tmpTitles.add(this.titles.get(0));

            for (CategoryModel category: categoryModels) {

                // tab_index_clip follows the category's place in categoryModels, counted from 1,
                // whether or not the earlier categories matched a fragment.
                int j = i + 1;

                // The search starts at 1 to skip the 'all' tab, and the first match wins.
                for (int count = 1; count < fragments.size(); count++) {

                    if (category.getCategoryId().equals(fragments.get(count).getArguments().getString("category_id"))) {

                        fragments.get(count).getArguments().putInt("tab_index_clip", j);
                        tmpFragments.add(this.fragments.get(count));
                        tmpTitles.add(this.titles.get(count));

                        break;
                    }
                }

                i = j;
            }

            this.fragments.clear();
            this.titles.clear();

            this.fragments = tmpFragments;
            this.titles = tmpTitles;

        }
    }
}
