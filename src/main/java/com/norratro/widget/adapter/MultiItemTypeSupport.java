/*
 * Supplies per-position layout ids and view types chosen from each item.
 */
package com.norratro.widget.adapter;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
