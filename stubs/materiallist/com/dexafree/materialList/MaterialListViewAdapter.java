/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dexafree.materialList.model.CardList;

/** Shows each card of a list as a view */
public class MaterialListViewAdapter extends BaseAdapter {

    private final Context context;
    private final CardList cards;

    public MaterialListViewAdapter(Context context, CardList cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cards.get(position).getView(context);
    }
}
