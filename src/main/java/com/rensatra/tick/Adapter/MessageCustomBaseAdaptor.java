package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensatra.tick.Beans.MessageBean;
import com.kse.tick.R;

import java.util.ArrayList;

/**
 * Rows of the message window: time and text of each broker message.
 */
public class MessageCustomBaseAdaptor extends BaseAdapter {
    private Context context;
    private ArrayList<MessageBean> list = new ArrayList<>();

    public MessageCustomBaseAdaptor(Context context) {
        this.context = context;
    }

    public void refill(ArrayList<MessageBean> data) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        }
        MessageBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.messageTime)).setText(bean.getTime());
        ((TextView) convertView.findViewById(R.id.messageText)).setText(bean.getMessage());
        return convertView;
    }
}
