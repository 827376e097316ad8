/*
 * Supplies DiffUtil with both list sizes and two tests: a card is the same card when the user ids
 * are equal, and unchanged only when both positions hold the very same Feed object.
 */
package com.tellevo.meet.people.dating.Constant;

import androidx.recyclerview.widget.DiffUtil;

import com.tellevo.meet.people.dating.ApiModels.Feed;

import java.util.List;

/**
 * Compares the cards shown with a new list of cards by their user ids, for DiffUtil.
 */
public class CardStackCallback extends DiffUtil.Callback {
    /**
     * Both lists are held by reference and must not change while DiffUtil is comparing them.
     */
    private final List<Feed> old, baru;

    public CardStackCallback(List<Feed> old, List<Feed> baru) {
        this.old = old;
        this.baru = baru;
    }

    @Override
    public int getOldListSize() {
        return old.size();
    }

    @Override
    public int getNewListSize() {
        return baru.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Calls equals on the old item's id, so an old Feed with a null id throws.
        return old.get(oldItemPosition).getId().equals(baru.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Compares references: a new Feed with the same id and equal data still counts as changed,
        // and its card is rebound.
        return old.get(oldItemPosition) == baru.get(newItemPosition);
    }
}
