package com.ralrorel.app.view.DrapDropListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import drag.DropListener;

/*
 * A list whose rows the user puts in another order: a long press picks a row up, the finger takes it to
 * another row, lifting it drops it there and dropListener is told both positions. A fling that the
 * drag-sort fling handler turns into a removal (flingRemove) ends the drag without a drop.
 */
public class DragSortListView extends ListView {
    public DropListener dropListener;
    public boolean flingRemove;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private final GestureDetector detector;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                dragFrom = dragTo = pointToPosition((int) e.getX(), (int) e.getY());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            detector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION) {
                    dragTo = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(0, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
        }
        return true;
    }

    public void stopDrag(float velocityX, boolean remove) {
        int from = dragFrom;
        boolean removed = remove && flingRemove;
        dragFrom = INVALID_POSITION;
        flingRemove = false;
        if (!removed && from != INVALID_POSITION && dropListener != null) {
            dropListener.drop(from, dragTo);
        }
    }
}
