package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rensatra.tick.Beans.ScripBean;

import java.util.ArrayList;

// SKELETON: to be completed
public class ScripCustomBaseAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<ScripBean> list;
    private String sector;

    public ScripCustomBaseAdapter(Context context, ArrayList<ScripBean> list, String type) {
        this.context = context;
        this.list = list;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    @Override
    public Filter getFilter() {
        return null;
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
        return null;
    }
}
