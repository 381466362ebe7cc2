package com.google.firebase.crashlytics.internal.model;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the Crashlytics list class, which no registry serves here: a list that
 * holds a copy of the given items and cannot be changed.
 */
public final class ImmutableList<E> extends AbstractList<E> {
    private final List<E> items;

    private ImmutableList(E[] items) {
        this.items = Arrays.asList(items.clone());
    }

    @SafeVarargs
    public static <E> ImmutableList<E> from(E... items) {
        return new ImmutableList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
