/*
 * Binds collateral holdings into list rows. getView takes the bean at the row's position and
 * writes its twelve fields into a recycled or inflated collateral_row, with every field but the
 * scrip placed after a short label.
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.CollateralBean;

/**
 * Rows of the Collateral tab: each shows one CollateralBean's fields as CollateralFragment
 * formatted them.
 */
public class CollateralCustomBaseAdapter extends BeanListAdapter<CollateralBean> {
    public CollateralCustomBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reassigned to the row to fill, which may be a recycled one; every field
        // is rewritten below, so nothing from the earlier holding stays on screen.
        convertView = row(convertView, parent, R.layout.collateral_row);
        // position indexes the list that refill last stored, and getCount returns that list's
        // size, so position stays within it.
        CollateralBean b = list.get(position);
        set(convertView, R.id.txtScrip, b.scrip);
        set(convertView, R.id.txtTotalQuantity, "Quantity " + b.totalQuantity);
        set(convertView, R.id.txtSoldQuantity, "Sold " + b.soldQuantity);
        set(convertView, R.id.txtPendingSell, "Pending Sell " + b.pendingSell);
        set(convertView, R.id.txtAvgBuyRate, "Avg Buy " + b.avgBuyRate);
        set(convertView, R.id.txtAvgSellRate, "Avg Sell " + b.avgSellRate);
        set(convertView, R.id.txtPercent, "Percent " + b.percent);
        set(convertView, R.id.txtMarginizedValue, "Marginized Value " + b.marginizedValue);
        set(convertView, R.id.txtMtmPrice, "MTM Price " + b.MTM_Price);
        set(convertView, R.id.txtMtmAmount, "MTM Amount " + b.MTM_Amount);
        set(convertView, R.id.txtSettledProfitLoss, "Settled P/L " + b.settledProfitLoss);
        set(convertView, R.id.txtUnsettledProfitLoss, "Unsettled P/L " + b.unsettledProfitLoss);
        return convertView;
    }
}
