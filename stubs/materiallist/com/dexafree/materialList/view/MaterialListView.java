/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dexafree.materialList.MaterialListViewAdapter;

/** A list of cards */
public class MaterialListView extends ListView {

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialListViewAdapter(MaterialListViewAdapter adapter) {
        setAdapter(adapter);
    }
}
