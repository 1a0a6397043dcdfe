package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.OtherUtils.Logs;
import com.kse.tick.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of scrips (symbol, market, name). The filter keeps the scrips of the sector whose symbol or
 * name holds the typed text, ignoring case.
 */
public class ScripCustomBaseAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<ScripBean> list;
    private ArrayList<ScripBean> allList;
    private String sector;

    public ScripCustomBaseAdapter(Context context, ArrayList<ScripBean> list, String type) {
        this.context = context;
        this.allList = list != null ? list : new ArrayList<ScripBean>();
        this.list = this.allList;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<ScripBean> source = sector != null && Logs.sectorScrip.containsKey(sector)
                        ? Logs.sectorScrip.get(sector) : allList;
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
                ArrayList<ScripBean> found = new ArrayList<>();
                for (ScripBean bean : source) {
                    if (bean.getScrip().toLowerCase(Locale.US).contains(text)
                            || (bean.getScripName() != null && bean.getScripName().toLowerCase(Locale.US).contains(text))) {
                        found.add(bean);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                list = (ArrayList<ScripBean>) results.values;
                notifyDataSetChanged();
            }
        };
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
            convertView = LayoutInflater.from(context).inflate(R.layout.scrip_list_item, parent, false);
        }
        ScripBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.symbol)).setText(bean.getScrip());
        ((TextView) convertView.findViewById(R.id.market_name)).setText(bean.getMarket());
        ((TextView) convertView.findViewById(R.id.scrip_name)).setText(bean.getScripName());
        return convertView;
    }
}
