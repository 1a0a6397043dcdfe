package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kse.tick.R;
import com.rensatra.tick.Beans.CollateralBean;

import java.util.ArrayList;

/**
 * Rows of the Collateral tab: each shows one CollateralBean's fields as CollateralFragment
 * formatted them.
 */
public class CollateralCustomBaseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CollateralBean> list = new ArrayList<>();

    public CollateralCustomBaseAdapter(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<CollateralBean> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.collateral_row, parent, false);
        }
        CollateralBean b = list.get(position);
        show(convertView, R.id.txtScrip, b.scrip);
        show(convertView, R.id.txtTotalQuantity, "Quantity " + b.totalQuantity);
        show(convertView, R.id.txtSoldQuantity, "Sold " + b.soldQuantity);
        show(convertView, R.id.txtPendingSell, "Pending Sell " + b.pendingSell);
        show(convertView, R.id.txtAvgBuyRate, "Avg Buy " + b.avgBuyRate);
        show(convertView, R.id.txtAvgSellRate, "Avg Sell " + b.avgSellRate);
        show(convertView, R.id.txtPercent, "Percent " + b.percent);
        show(convertView, R.id.txtMarginizedValue, "Marginized Value " + b.marginizedValue);
        show(convertView, R.id.txtMtmPrice, "MTM Price " + b.MTM_Price);
        show(convertView, R.id.txtMtmAmount, "MTM Amount " + b.MTM_Amount);
        show(convertView, R.id.txtSettledProfitLoss, "Settled P/L " + b.settledProfitLoss);
        show(convertView, R.id.txtUnsettledProfitLoss, "Unsettled P/L " + b.unsettledProfitLoss);
        return convertView;
    }

    private static void show(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
