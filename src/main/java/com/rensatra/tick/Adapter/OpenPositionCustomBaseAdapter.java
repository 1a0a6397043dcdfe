package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Beans.OpenPositionBean;

import java.util.ArrayList;

/**
 * Rows of the Open Position tab: each shows one OpenPositionBean's fields as OpenPositionFragment
 * formatted them.
 */
public class OpenPositionCustomBaseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OpenPositionBean> list = new ArrayList<>();

    public OpenPositionCustomBaseAdapter(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<OpenPositionBean> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.open_position_row, parent, false);
        }
        OpenPositionBean b = list.get(position);
        show(convertView, R.id.txtScrip, b.scrip);
        show(convertView, R.id.txtNetQty, "Net " + b.netQty);
        show(convertView, R.id.txtBuyTotal, "Buy " + b.buyTotal);
        show(convertView, R.id.txtBuyAverage, "Avg Buy " + b.buyAverage);
        show(convertView, R.id.txtBuyPending, "Buy Pending " + b.buyPending);
        show(convertView, R.id.txtSellTotal, "Sell " + b.sellTotal);
        show(convertView, R.id.txtSellAverage, "Avg Sell " + b.sellAverage);
        show(convertView, R.id.txtSellPending, "Sell Pending " + b.sellPending);
        show(convertView, R.id.txtMtmPrice, "MTM Price " + b.MTM_Price);
        show(convertView, R.id.txtMtmAmount, "MTM Amount " + b.MTM_Amount);
        show(convertView, R.id.txtTransactionAmount, "Amount " + b.transactionAmount);
        show(convertView, R.id.txtSettledProfitLoss, "Settled P/L " + b.settledProfitLoss);
        show(convertView, R.id.txtUnsettledProfitLoss, "Unsettled P/L " + b.unsettledProfitLoss);
        return convertView;
    }

    private static void show(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
