/*
 * Fills each row of the activity log list from one LogsBean: the recycled or newly inflated row
 * gets every order field, and most of the numbers sit behind a fixed label such as "Order " or
 * "Price ".
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.LogsBean;

public class ActivityLogCustomBaseAdapter extends BeanListAdapter<LogsBean> {
    public ActivityLogCustomBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every text view is set on each call; a view left unset would still
        // show another order's value.
        View row = row(convertView, parent, R.layout.activity_log_row);
        LogsBean b = list.get(position);
        set(row, R.id.txtScrip, b.scrip);
        set(row, R.id.txtMarket, b.market);
        set(row, R.id.txtType, b.type);
        set(row, R.id.txtTime, b.time);
        set(row, R.id.txtOrderNo, "Order " + b.orderNo);
        set(row, R.id.txtClientOrderNo, "Client " + b.client_order_no);
        set(row, R.id.txtAction, b.action);
        set(row, R.id.txtPrice, "Price " + b.price);
        set(row, R.id.txtTotalVolume, "Volume " + b.totalVolume);
        set(row, R.id.txtTraded, "Traded " + b.traded);
        set(row, R.id.txtRemaining, "Remaining " + b.remaining);
        return row;
    }
}
