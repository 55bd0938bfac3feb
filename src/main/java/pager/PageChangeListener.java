package pager;

import androidx.viewpager.widget.ViewPager;

// The screens' listener of a pager's page changes.
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
