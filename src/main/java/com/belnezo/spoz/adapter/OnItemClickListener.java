package com.belnezo.spoz.adapter;

/**
 * Row click of a list adapter; position is the adapter position of the tapped row.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
