/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexafree.materialList.controller.OnButtonPressListener;

/** A card: an image, a title, a subtitle and a description above a row of buttons */
public abstract class Card {

    protected Bitmap bitmap;
    protected String title;
    protected String subtitle;
    protected String description;
    protected boolean canDismiss = true;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only stored: nothing in this stub reads it, so no card can be swiped away, whereas
     * MaterialList lets dismissible cards be swiped off the list.
     */
    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    /** Adds this card's buttons to the row below its text */
    protected abstract void addButtons(LinearLayout row);

    public View getView(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        card.setBackgroundColor(Color.WHITE);
        if (bitmap != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            card.addView(image);
        }
        addText(card, title, 20).setTypeface(Typeface.DEFAULT_BOLD);
        addText(card, subtitle, 16);
        addText(card, description, 14);
        LinearLayout row = new LinearLayout(context);
        addButtons(row);
        card.addView(row);
        return card;
    }

    private static TextView addText(LinearLayout card, String text, int size) {
        TextView view = new TextView(card.getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.DKGRAY);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        card.addView(view);
        return view;
    }

    protected static void addButton(LinearLayout row, String text, final OnButtonPressListener listener) {
        final Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonPressedListener(button);
            }
        });
        row.addView(button);
    }
}
