/*
 * ViewPager that can refuse touch input, either because a page has set pagingDisabled or through
 * the swipe direction rule in shouldIntercept. Both onInterceptTouchEvent and onTouchEvent pass an
 * event on to ViewPager only when shouldIntercept allows it and paging is not disabled. It also
 * returns to the first page after setAdapter and wraps setCurrentItem by the page count.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * The constructor fixes this at 1, so shouldIntercept returns true at once; 4 would refuse all
     * paging, 2 would refuse leftward finger movement and 3 rightward.
     */
    public final int lockMode;

    public float downX;

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.lockMode = 1;
    }

    public final boolean shouldIntercept(MotionEvent motionEvent) {
        if (this.lockMode == 1) {
            return true;
        } else if (this.lockMode == 4) {
            // ロック状態になる..ViewPagerスクロールを禁止する。
            return false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The down X is kept so that later moves can tell the swipe direction.
            this.downX = motionEvent.getX();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                // horizontal distance moved since the down event
                float fw_tmp = motionEvent.getX() - this.downX;
                if (fw_tmp > 0) {
                    if (this.lockMode == 3) {
                        return false;
                    }
                } else if (fw_tmp < 0) {
                    if (this.lockMode == 2) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // true while a page (e.g. a zoomed image) handles the touches itself; paging is then disabled
    public boolean pagingDisabled;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            if (this.pagingDisabled == true) {
            }
        }

        return (!shouldIntercept(event) || this.pagingDisabled == true) ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (shouldIntercept(event)) {
            if (this.pagingDisabled == true) {
            }
        }

        return (!shouldIntercept(event) || this.pagingDisabled) ? false : super.onTouchEvent(event);
    }

    @Override
    public final void setAdapter(androidx.viewpager.widget.PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Each new adapter starts at the first page.
        super.setCurrentItem(0);
    }

    @Override
    public final void setCurrentItem(int item) {
        // Wraps the index by the page count, e.g. 7 with 5 pages shows page 2; an adapter with at
        // least one page is required, since a count of zero throws ArithmeticException.
        int count = getAdapter().getCount();
        super.setCurrentItem(item % count);
    }
}
