/*
 * Caches a row's container and its title, subtitle and message text views once per inflated view.
 * BookInfoAdapter binds them, and ClickDelayTimer kind 1 re-enables the container.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final TextView messageText;
    public final TextView subtitleText;
    public final TextView titleText;

    public MessageViewHolder(View view) {
        super(view);
        this.container = (LinearLayout) view.findViewById(2131362445);
        
        this.titleText = (TextView) view.findViewById(2131362911);
      
        this.subtitleText = (TextView) view.findViewById(2131362912);
      
        this.messageText = (TextView) view.findViewById(2131362910);
     
    }
}
