package listener;

import android.view.View;

import com.ralrorel.app.view.GlobalHeader;

/** Click on one of the header's icons (0: the first, at the left; 1 and 2: the others), passed to the header's listener. */
public final class HeaderIconClickListener implements View.OnClickListener {
    public final GlobalHeader header;
    public final int index;

    public HeaderIconClickListener(GlobalHeader header, int index) {
        this.header = header;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (header.listener == null) {
            return;
        }
        if (index == 0) {
            header.listener.onClickLeft();
        } else {
            header.listener.onClickRight();
        }
    }
}
