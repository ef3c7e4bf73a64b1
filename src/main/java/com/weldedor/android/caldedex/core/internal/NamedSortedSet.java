/*
 * Keeps a named collection of comparable items in a CopyOnWriteArraySet, which drops duplicates,
 * keeps insertion order and lets readers iterate a snapshot while others write. Removal methods
 * first pick an element and then remove it, and they count it only if that removal succeeds, so
 * two concurrent callers cannot both claim the same element.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedSortedSet<T extends Comparable<? super T>> implements SortedNames<T> {
    @NotNull
    public final String name;
    @NotNull
    public final CopyOnWriteArraySet<T> items;

    public NamedSortedSet(@NotNull String name) {
        this.name = name;
        // Each write copies the backing array, which makes reads cheap and writes cost
        // proportional to the size.
        items = new CopyOnWriteArraySet<>();
    }

    @Override
    public final boolean addAll(@NotNull List<? extends T> newItems) {
        // Items already present are skipped, and the call returns true only if at least one new
        // item was added.
        return items.addAll(newItems);
    }

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    @Nullable
    public final T first() {
        return (T) CollectionsKt.H0(items);
    }

    @Override
    @NotNull
    public final List<T> getAll() {
        // The set is copied to an array first, so the returned list is built from one consistent
        // snapshot.
        return CollectionsKt.h1(kotlin.collections.n.F0(items.toArray(new Comparable[0])));
    }

    @Override
    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    @Nullable
    public final T pop() {
        Comparable head = CollectionsKt.H0(items);
        // If another caller removed the same element first, remove returns false and this call
        // returns null instead of handing out a duplicate.
        if (head != null && items.remove(head)) {
            return (T) head;
        }
        return null;
    }

    /**
     * Remove elements from the end of the collection.
     * [resultSize] is the collection size after this operation.
     * If collection consists of no more than [resultSize] items nothing would be done.
     */
    @Override
    @NotNull
    public final ArrayList removeOverflow(int resultSize) {
        ArrayList removed = new ArrayList<>();
        // For example, with 5 items and resultSize 3, two items are removed and returned in
        // removal order, while a resultSize of 5 or more removes nothing.
        while (items.size() > resultSize) {
            T last = (T) CollectionsKt.J0(items);
            // The loop stops early if no element is picked or another caller already removed it,
            // so it cannot spin on an element that is gone.
            if (last == null || !items.remove(last)) break;
            removed.add(last);
        }
        return removed;
    }
}
