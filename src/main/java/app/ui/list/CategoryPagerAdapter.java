/*
 * Builds one fragment per category page from the categories list, which sets both the page count
 * and the titles. The first page is a top fragment that receives the headline, article, youth and
 * summary-box data passed to the constructor. The last page is a personalized fragment, and each
 * page in between is a category fragment built from that entry's parent and child category ids.
 */
package app.ui.list;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrorel.app.data.CategoryActivityModels;
import com.ralrorel.app.data.pojo.TopData;
import com.ralrorel.app.fragment.CategoryFragment;
import com.ralrorel.app.fragment.CategoryPersonalizedFragment;
import com.ralrorel.app.fragment.CategoryTopFragment;

import java.util.ArrayList;

public final class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * @noinspection rawtypes
     */
    public final ArrayList categories;
    public final TopData.HeadlineInfo headline;
    public final com.ralrorel.app.data.pojo.Article article;
    public final TopData.YouthInfo youth;
    public final TopData.SummaryBoxInfo summaryBox;
    private final ArrayList pageTitles = new ArrayList();

    /**
     * @noinspection rawtypes
     */
    public CategoryPagerAdapter(FragmentManager fm, ArrayList categories, TopData.HeadlineInfo headline, com.ralrorel.app.data.pojo.Article article, TopData.YouthInfo youth, TopData.SummaryBoxInfo summaryBox) {
        super(fm);
        this.categories = categories;
        this.headline = headline;
        this.article = article;
        this.youth = youth;
        this.summaryBox = summaryBox;


    }

    /**
     * Each element is cast to CategoryActivityModels, and its child category name becomes the tab
     * title.
     */
    public CharSequence getPageTitle(int position) {
        return ((CategoryActivityModels) this.categories.get(position)).getNameCategoryChild();
    }

    public Fragment getItem(int position) {
        // Position 0 is checked first, so with a one-element list, index 0 is also the last index
        // but still yields the top fragment. With 4 categories: 0 gives the top page, 3 the
        // personalized page, and 1 and 2 category pages.
        if (position == 0) {
            return CategoryTopFragment.newInstance(position, headline, article, youth, summaryBox);
        } else {
            // それ以外の場合（ユーザがおすすめのカテゴリや、その他のカテゴリの場合）
            if (position == this.categories.size() - 1) {
                // Only the position is passed; the category entry at this index is not read for
                // this page.
                return CategoryPersonalizedFragment.newInstance(position);
            } else
                return CategoryFragment.newInstance(position, ((CategoryActivityModels) this.categories.get(position)).getIdCategoryParent(), ((CategoryActivityModels) this.categories.get(position)).getIdCategoryChild());
        }
    }

    public int getCount() {
        return this.categories.size();
    }
}
