/*
 * Fills each row of the trade log from one LogsBean, adding value and fill figures to the order
 * fields and putting a label before each number.
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.LogsBean;

public class TradeLogCustomBaseAdapter extends BeanListAdapter<LogsBean> {
    public TradeLogCustomBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view is rewritten on each call because the row may be a recycled one that shows
        // another trade.
        View row = row(convertView, parent, R.layout.trade_log_row);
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
}
