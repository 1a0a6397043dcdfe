/*
 * Binds open trading positions into list rows. Each call takes the bean at the given position and
 * writes its thirteen fields into a recycled or inflated open_position_row: the scrip unlabeled,
 * the rest after labels such as "Net " or "Avg Sell ".
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kse.tick.R;
import com.rensatra.tick.Beans.OpenPositionBean;

/**
 * Rows of the Open Position tab: each shows one OpenPositionBean's fields as OpenPositionFragment
 * formatted them.
 */
public class OpenPositionCustomBaseAdapter extends BeanListAdapter<OpenPositionBean> {
    public OpenPositionCustomBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the earlier position, so all thirteen views are written
        // below.
        convertView = row(convertView, parent, R.layout.open_position_row);
        // position comes from the list view and is below getCount, the size of the list that
        // refill last stored.
        OpenPositionBean b = list.get(position);
        set(convertView, R.id.txtScrip, b.scrip);
        set(convertView, R.id.txtNetQty, "Net " + b.netQty);
        set(convertView, R.id.txtBuyTotal, "Buy " + b.buyTotal);
        set(convertView, R.id.txtBuyAverage, "Avg Buy " + b.buyAverage);
        set(convertView, R.id.txtBuyPending, "Buy Pending " + b.buyPending);
        set(convertView, R.id.txtSellTotal, "Sell " + b.sellTotal);
        set(convertView, R.id.txtSellAverage, "Avg Sell " + b.sellAverage);
        set(convertView, R.id.txtSellPending, "Sell Pending " + b.sellPending);
        set(convertView, R.id.txtMtmPrice, "MTM Price " + b.MTM_Price);
        set(convertView, R.id.txtMtmAmount, "MTM Amount " + b.MTM_Amount);
        set(convertView, R.id.txtTransactionAmount, "Amount " + b.transactionAmount);
        set(convertView, R.id.txtSettledProfitLoss, "Settled P/L " + b.settledProfitLoss);
        set(convertView, R.id.txtUnsettledProfitLoss, "Unsettled P/L " + b.unsettledProfitLoss);
        return convertView;
    }
}
