/*
 * Shows each broker message in a message_list_item row, writing the bean's time and text into the
 * two views of a recycled or new row.
 */
package com.rensatra.tick.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatra.tick.Beans.MessageBean;
import com.kse.tick.R;

/**
 * Rows of the message window: time and text of each broker message.
 */
public class MessageCustomBaseAdaptor extends BeanListAdapter<MessageBean> {
    public MessageCustomBaseAdaptor(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both views are set on every call because a recycled row still holds the previous
        // message.
        convertView = row(convertView, parent, R.layout.message_list_item);
        MessageBean bean = list.get(position);
        set(convertView, R.id.messageTime, bean.getTime());
        set(convertView, R.id.messageText, bean.getMessage());
        return convertView;
    }
}
