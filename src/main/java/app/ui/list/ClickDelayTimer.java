/*
 * Short CountDownTimer that completes a delayed click. On finish it re-enables a row container or,
 * for other kinds, first fires the stored item callback. kind decides how listener is cast. Kind 0
 * needs a BookPageItemClickListener whose holder is a PageRankingViewHolder, kind 1 needs one
 * whose holder is a MessageViewHolder, and any other kind needs a DelayedClickListener. A mismatch
 * throws ClassCastException.
 */
package app.ui.list;

import android.os.CountDownTimer;
import android.view.View;

public final class ClickDelayTimer extends CountDownTimer {

    public final int kind;
    public final View.OnClickListener listener;

    public ClickDelayTimer(int kind, View.OnClickListener listener) {
        // Finishes 100 ms after start; onTick does nothing for any kind, so the 500 ms interval
        // has no visible effect.
        super(100L, 500L);
        this.kind = kind;
        this.listener = listener;
    }

    private final void onTickStart(long millisUntilFinished) {
    }

    private final void onTickMiddle(long millisUntilFinished) {
    }

    private final void onTickEnd(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                ((PageRankingViewHolder) ((BookPageItemClickListener) this.listener).holder).container.setEnabled(true);
                return;
            case 1:
                ((MessageViewHolder) ((BookPageItemClickListener) this.listener).holder).container.setEnabled(true);
                return;
            default:
                DelayedClickListener delayedClickListener = (DelayedClickListener) this.listener;
                delayedClickListener.owner.itemClickListener.onClickItem(delayedClickListener.label);
                delayedClickListener.holder.container.setEnabled(true);
                return;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.kind) {
            case 0:
            default:
                return;
        }
    }
}
