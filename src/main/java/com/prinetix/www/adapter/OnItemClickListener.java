/*
 * Callback giving a clicked item's position, its data and the clicked view.
 */
package com.prinetix.www.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item, View view);
}
