package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Beans.IndicesBean;

import java.util.ArrayList;

/**
 * Rows of the Indices tab: each shows one IndicesBean's fields as IndicesActivity formatted them.
 */
public class IndicesCustomBaseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IndicesBean> list = new ArrayList<>();

    public IndicesCustomBaseAdapter(Context context, ArrayList<IndicesBean> list) {
        this.context = context;
        this.list = list;
    }

    public void refill(ArrayList<IndicesBean> data) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.indices_row, parent, false);
        }
        IndicesBean b = list.get(position);
        show(convertView, R.id.txtIndexName, b.getIndexName());
        show(convertView, R.id.txtIndex, b.getIndex());
        show(convertView, R.id.txtIndexChange, b.getIndexChange());
        show(convertView, R.id.txtHigh, "High " + b.getHigh());
        show(convertView, R.id.txtHighChange, b.getHighChange());
        show(convertView, R.id.txtLow, "Low " + b.getLow());
        show(convertView, R.id.txtLowChange, b.getLowChange());
        show(convertView, R.id.txtVolume, "Volume " + b.getMarketVolume());
        show(convertView, R.id.txtValue, "Value " + b.getValue());
        return convertView;
    }

    private static void show(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
