/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.model;

import android.content.Context;
import android.graphics.BitmapFactory;

/** A card with buttons and an image from a drawable */
public class BasicImageButtonsCard extends BasicButtonsCard {

    public void setBitmap(Context context, int drawable) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
    }
}
