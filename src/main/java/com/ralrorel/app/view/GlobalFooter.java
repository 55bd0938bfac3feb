/*
 * Footer bar with five tappable items inflated from a layout. The footer itself is the click
 * listener of all five items: it registers in onFinishInflate and unregisters in
 * onDetachedFromWindow. onClick maps the clicked view's id to the matching callback of a settable
 * FooterClickListener.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrorel.app.R;

import footer.FooterClickListener;

public class GlobalFooter extends LinearLayout implements View.OnClickListener {
    public final LinearLayout itemOne;
    public final LinearLayout itemTwo;
    public final LinearLayout itemThree;
    public final LinearLayout itemFour;
    public final LinearLayout itemFive;
    /**
     * Assigned from outside; while it is null, clicks on the items are ignored.
     */
    public FooterClickListener listener;

    public GlobalFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates the footer layout with this view as the root, so the returned view is this
        // footer and the items are found among its new children.
        final View view = inflate(getContext(), R.layout.global_footer, this);
        itemOne = view.findViewById(R.id.itemOne);
        itemTwo = view.findViewById(R.id.itemTwo);
        itemThree = view.findViewById(R.id.itemThree);
        itemFour = view.findViewById(R.id.itemFour);
        itemFive = view.findViewById(R.id.itemFive);
    }

    @Override
    public final void onClick(View view) {
        // Dispatches on the clicked view's id; any other id falls to the empty default and does
        // nothing.
        switch (view.getId()) {
            case R.id.itemOne:
                if (listener == null) {
                    return;
                }
                listener.onClickOne();
                break;
            case R.id.itemTwo:
                if (listener == null) {
                    return;
                }
                listener.onClickTwo();
                break;
            case R.id.itemThree:
                if (listener == null) {
                    return;
                }
                listener.onClickThree();
                break;
            case R.id.itemFour:
                if (listener == null) {
                    return;
                }
                listener.onClickFour();
                break;
            case R.id.itemFive:
                if (listener == null) {
                    return;
                }
                listener.onClickFive();
                break;
            default:
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clears the item listeners on detach, so the items no longer hold a reference back to
        // this footer.
        itemOne.setOnClickListener(null);
        itemTwo.setOnClickListener(null);
        itemThree.setOnClickListener(null);
        itemFour.setOnClickListener(null);
        itemFive.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Registered here rather than in the constructor; onFinishInflate runs once the footer has
        // been inflated from XML, after the constructor has already found the items.
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        itemFour.setOnClickListener(this);
        itemFive.setOnClickListener(this);
    }
}
