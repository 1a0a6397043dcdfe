/*
 * Lists orders that are still open, one LogsBean per row, and gives each row a Cancel button that
 * opens CancelActivity for that row's order number under the extra "OrderNumber".
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.LogsBean;
import com.rensatra.tick.Order.CancelActivity;

public class OutstandingLogCustomBaseAdapter extends BeanListAdapter<LogsBean> {
    public OutstandingLogCustomBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These rows show fewer fields than the activity log: no action, total volume or traded
        // count.
        View row = row(convertView, parent, R.layout.outstanding_log_row);
        // b is final so the click listener below can capture this row's bean.
        final LogsBean b = list.get(position);
        set(row, R.id.txtScrip, b.scrip);
        set(row, R.id.txtMarket, b.market);
        set(row, R.id.txtType, b.type);
        set(row, R.id.txtTime, b.time);
        set(row, R.id.txtOrderNo, "Order " + b.orderNo);
        set(row, R.id.txtClientOrderNo, "Client " + b.client_order_no);
        set(row, R.id.txtPrice, "Price " + b.price);
        set(row, R.id.txtRemaining, "Remaining " + b.remaining);
        // The list's own context is the log screen (the adapter's may be the application), so
        // CancelActivity starts from an activity.
        final Context screen = parent.getContext();
        // The listener is replaced on every bind; without that, a recycled row's button would
        // still cancel the order it showed before.
        row.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                screen.startActivity(new Intent(screen, CancelActivity.class).putExtra("OrderNumber", b.orderNo));
            }
        });
        return row;
    }
}
