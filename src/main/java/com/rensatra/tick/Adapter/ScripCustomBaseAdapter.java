/*
 * Holds the full scrip list and shows a filtered view of it. getView binds symbol, market and name
 * from list. The filter works from the sector's list in Logs.sectorScrip, or else from the full
 * list, and builds a new match list that publishResults swaps into list. setSector only records
 * the sector, which takes effect at the next filter run.
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.rensatra.tick.Beans.ScripBean;
import com.rensatra.tick.OtherUtils.Logs;
import com.kse.tick.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of scrips (symbol, market, name). The filter keeps the scrips of the sector whose symbol or
 * name holds the typed text, ignoring case.
 */
public class ScripCustomBaseAdapter extends BeanListAdapter<ScripBean> implements Filterable {
    private ArrayList<ScripBean> allList;
    private String sector;

    public ScripCustomBaseAdapter(Context context, ArrayList<ScripBean> list, String type) {
        super(context);
        // A null list becomes an empty one, so the adapter starts with zero rows rather than null.
        // list starts as the very same object as allList.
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
                // Filter runs performFiltering off the main thread; this code reads the source
                // list but does not change it.
                ArrayList<ScripBean> source = sector != null && Logs.sectorScrip.containsKey(sector)
                        ? Logs.sectorScrip.get(sector) : allList;
                // Null or blank text becomes "", which every symbol contains, so the whole source
                // is kept; otherwise "ab" keeps both "ABC" and a scrip named "Fab Ltd".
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
                // publishResults runs on the main thread, so list is replaced there before the
                // rows are redrawn.
                list = (ArrayList<ScripBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(convertView, parent, R.layout.scrip_list_item);
        ScripBean bean = list.get(position);
        set(convertView, R.id.symbol, bean.getScrip());
        set(convertView, R.id.market_name, bean.getMarket());
        set(convertView, R.id.scrip_name, bean.getScripName());
        return convertView;
    }
}
