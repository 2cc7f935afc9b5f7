/*
 * Stand-in for the MaterialList card library, written from this app's calls alone:
 * the version that the registry serves has another API. See README.md.
 */
package com.dexafree.materialList.model;

import java.util.ArrayList;
import java.util.List;

/** The cards of a list, in the order they were added */
public class CardList {

    private final List<Card> cards = new ArrayList<>();

    public void add(Card card) {
        cards.add(card);
    }

    public int size() {
        return cards.size();
    }

    public Card get(int position) {
        return cards.get(position);
    }
}
