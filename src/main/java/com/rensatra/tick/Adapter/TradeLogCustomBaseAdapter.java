package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Beans.LogsBean;

import java.util.ArrayList;

public class TradeLogCustomBaseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LogsBean> list = new ArrayList<>();

    public TradeLogCustomBaseAdapter(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<LogsBean> data) {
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
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.trade_log_row, parent, false);
        LogsBean b = list.get(position);
        set(row, R.id.txtScrip, b.scrip);
        set(row, R.id.txtMarket, b.market);
        set(row, R.id.txtType, b.type);
        set(row, R.id.txtTime, b.time);
        set(row, R.id.txtOrderNo, "Order " + b.orderNo);
        set(row, R.id.txtPrice, "Price " + b.price);
        set(row, R.id.txtValue, "Value " + b.value);
        set(row, R.id.txtFill, "Fill " + b.fill);
        set(row, R.id.txtTotalVolume, "Volume " + b.totalVolume);
        set(row, R.id.txtRemaining, "Remaining " + b.remaining);
        return row;
    }

    private static void set(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
