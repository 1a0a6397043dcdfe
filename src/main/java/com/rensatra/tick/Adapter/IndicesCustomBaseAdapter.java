/*
 * Binds stock index figures into list rows, one IndicesBean per row, reading its getters into
 * indices_row; high, low, volume and value get labels, while the index and the change figures show
 * as given.
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.IndicesBean;

import java.util.ArrayList;

/**
 * Rows of the Indices tab: each shows one IndicesBean's fields as IndicesActivity formatted them.
 */
public class IndicesCustomBaseAdapter extends BeanListAdapter<IndicesBean> {
    public IndicesCustomBaseAdapter(Context context, ArrayList<IndicesBean> list) {
        super(context);
        // The adapter keeps the caller's list object itself, not a copy, so later edits to that
        // list show once the adapter is notified; a later call to refill swaps in a copy instead.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(convertView, parent, R.layout.indices_row);
        IndicesBean b = list.get(position);
        set(convertView, R.id.txtIndexName, b.getIndexName());
        set(convertView, R.id.txtIndex, b.getIndex());
        set(convertView, R.id.txtIndexChange, b.getIndexChange());
        set(convertView, R.id.txtHigh, "High " + b.getHigh());
        set(convertView, R.id.txtHighChange, b.getHighChange());
        set(convertView, R.id.txtLow, "Low " + b.getLow());
        set(convertView, R.id.txtLowChange, b.getLowChange());
        set(convertView, R.id.txtVolume, "Volume " + b.getMarketVolume());
        set(convertView, R.id.txtValue, "Value " + b.getValue());
        return convertView;
    }
}
