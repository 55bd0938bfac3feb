/*
 * Runnable whose job is fixed by the constructor used. Mode 0 reveals a view, sets a text to the
 * headline of the adapter's article at index count, and gives a container a ModeClickListener.
 * Mode 1 assigns transition names in pairs for the first count views of two view lists. The four
 * Object fields are untyped slots whose meaning depends on the mode, so each branch of run casts
 * them back to the types its constructor stored.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.data.pojo.Article;

import java.util.ArrayList;

import transition.TransitionNames;
import app.ui2.ModeClickListener;

public final class DeferredUiUpdate implements Runnable {
    /**
     * 0 for the adapter constructor and 1 for the transition-list constructor; run branches on it.
     */
    public final int mode;
    /**
     * Article index in mode 0 and number of views to name in mode 1.
     */
    public final int count;
    public final  Object primaryView;
    public final  Object secondaryView;
    public final  Object tertiaryView;
    /**
     * Holds the ArticleAdapter in mode 0 but the second name list in mode 1.
     */
    public final  Object owner;


    public DeferredUiUpdate(ArticleAdapter owner, final TextView articleFrame, final TextView articleText, final int count, final LinearLayout layAdsContainer) {
        this.mode=0;
        this.owner=owner;
        this.primaryView = articleFrame;
        this.secondaryView = articleText;
        this.count = count;
        this.tertiaryView = layAdsContainer;
    }
    /**
     * All four lists must hold at least count entries, and the names are matched to the views by
     * index.
     */
    public DeferredUiUpdate(int count, ArrayList<View> tList, ArrayList<String> transitionNames, final ArrayList<View> tStackTransitionsView, final ArrayList<String> tStackTransitionsName){
        this.mode=1;
        this.count = count;
        this.primaryView = tList;
        this.secondaryView = transitionNames;
        this.tertiaryView = tStackTransitionsView;
        this.owner =tStackTransitionsName;
    }
    public void run() {
        switch (this.mode) {
            // Touches views, so it must run on the UI thread; posting it through a Handler or a
            // view's post keeps that order.
            case 0:
                ((TextView) this.primaryView).setVisibility(View.VISIBLE);
                ((TextView) this.secondaryView).setText(((Article) ((ArticleAdapter) this.owner).articles.get(this.count)).getTitleHeadline());
                ModeClickListener listener = new ModeClickListener(this, 5);
                ((LinearLayout) this.tertiaryView).setOnClickListener(listener);
                return;
            default:
                // For i = 0 and 1 with count 2, each view in both view lists gets the name at the
                // same index in its paired name list.
                for (int i = 0; i < this.count; i++) {
                    TransitionNames.setTransitionName(((ArrayList<View>)this.primaryView).get(i), ((ArrayList<String>)this.secondaryView).get(i));
                    TransitionNames.setTransitionName(((ArrayList<View>)this.tertiaryView).get(i), ((ArrayList<String>)this.owner).get(i));
                }
        }
    }
}
