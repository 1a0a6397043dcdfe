package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensatra.tick.Beans.MessageBean;

import java.util.ArrayList;

// SKELETON: to be completed
public class MessageCustomBaseAdaptor extends BaseAdapter {
    private Context context;
    private ArrayList<MessageBean> list = new ArrayList<>();

    public MessageCustomBaseAdaptor(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<MessageBean> data) {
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
        return null;
    }
}
