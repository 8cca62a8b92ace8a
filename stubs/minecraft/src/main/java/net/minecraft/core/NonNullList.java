// Stand-in for Minecraft's NonNullList: a fixed-size list whose empty entries hold a default value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** A list that grows as entries are added (no default value). */
    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    /** A fixed list of the values, with a default value. */
    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        return new NonNullList<>(new ArrayList<>(java.util.Arrays.asList(values)), defaultValue);
    }

    /**
     * Add and remove work on every list here; on Minecraft's fixed-size lists from of or withSize
     * they throw.
     */
    @Override
    public void add(int index, E value) {
        list.add(index, value);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E value) {
        return list.set(index, value);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Sets every entry back to the default value (the size stays); a list with none is emptied. */
    @Override
    public void clear() {
        if (defaultValue == null) {
            list.clear();
            return;
        }
        Collections.fill(list, defaultValue);
    }

    /** A fixed list over another (a view: reads and writes go to it), with a default value. */
    public static <E> NonNullList<E> wrapping(List<E> list, E defaultValue) {
        return new NonNullList<>(list, defaultValue);
    }
}
