/*
 * Declares what a RecyclerView adapter must supply for sticky headers: an Integer array of
 * headers, a header id for each item position, and creation and binding of header view holders of
 * type T.
 */
package com.soltador.logomaker.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    Integer[] getHeaderArray();
    long getHeaderId(int position);
    T onCreateHeaderViewHolder(ViewGroup parent);
    void onBindHeaderViewHolder(T viewHolder, int headerPosition);
}
