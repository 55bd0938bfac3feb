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
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        P0_2 searchView1 = this.searchView;
        if (((ArrayList) searchView1.f).size() == 0) {
            return;
        }
        if (((ArrayList) searchView1.f).get(i) == null) {
            return;
        }
        String entry = (String) ((ArrayList) searchView1.f).get(i);
        searchView1.getClass();
    }

}
