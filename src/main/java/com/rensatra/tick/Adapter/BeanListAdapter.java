package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the beans of the rows; each subclass fills its row layout.
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> list = new ArrayList<>();

    protected BeanListAdapter(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<T> data) {
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row to fill: the one the list hands back for reuse, else a new one of the layout. */
    protected View row(View convertView, ViewGroup parent, int layout) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }

    protected static void set(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
