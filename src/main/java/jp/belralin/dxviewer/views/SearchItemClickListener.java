/*
 * Item click handler for a search list, built around the P0_2 object passed in. It reads the
 * clicked position from that object's f field, cast to ArrayList, and returns early when the list
 * is empty or the entry is null.
 */
package jp.belralin.dxviewer.views;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.P0_2;

import java.util.ArrayList;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    public final P0_2 searchView;

    public SearchItemClickListener(P0_2 searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        P0_2 searchView = this.searchView;
        // The empty check avoids calling get on an empty list, but a non-empty list still needs
        // the position to be in range.
        if (((ArrayList) searchView.f).size() == 0) {
            return;
        }
        if (((ArrayList) searchView.f).get(position) == null) {
            return;
        }
        String entry = (String) ((ArrayList) searchView.f).get(position);
        searchView.getClass();
    }

}
