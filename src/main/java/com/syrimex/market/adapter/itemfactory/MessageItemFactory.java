/*
 * Renders InboxMessage rows with a title, a content line and a formatted date, and forwards taps
 * and long presses to a listener. Each bind colours all three texts by read status. Dates arrive
 * as a string of epoch milliseconds and are parsed before being passed to formatDate. Click
 * handlers are attached once per holder and read the current itemData when they fire.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 消息中心条目工厂
 */
public final class MessageItemFactory extends ListItemFactory {
    MessageClickListener listener;

    public MessageItemFactory(MessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Formats epoch milliseconds with pattern "yyyy-MM-dd HH:mm" in the US locale. A formatting
     * failure yields an empty string.
     */
    static String formatDate(long date) {
        // No time zone is set on the formatter, so the result uses the device's default zone.
        Date date1 = new Date(date);
        String dateStr;
        try {
            dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date1);
        } catch (Exception e1) {
            e1.printStackTrace();
            dateStr = "";
        }
        return dateStr;
    }

    @Override
    public boolean accepts(Object object) {
        return object instanceof InboxMessage;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new MessageHolder(parent);
    }

    public interface MessageClickListener {
        void onMessageClick(InboxMessage message);

        void onMessageLongClick(InboxMessage message, View view);
    }

    final class MessageHolder extends ListItemHolder {
        private LinearLayout layout;
        private TextView titleView;
        private TextView contentView;
        private TextView dateView;

        MessageHolder(ViewGroup parent) {
            super(R.layout.list_item_message_center, parent);
        }

        @Override
        public void onConfigViews(Context context) {
            // Uses layout, so it needs onFindViews to have filled the fields before it runs.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageClick((InboxMessage) itemData);
                    }
                }
            });
            // Returning true consumes the long press, so the normal click does not also fire. The
            // listener receives rowView, not the inner layout, as its view argument.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onMessageLongClick((InboxMessage) itemData,rowView);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onFindViews() {
            layout = (LinearLayout) findViewById(R.id.msg_layout);
            titleView = (TextView) findViewById(R.id.msg_title_textview);
            dateView = (TextView) findViewById(R.id.msg_date_textview);
            contentView = (TextView) findViewById(R.id.msg_content_textView);
        }

        @Override
        public void onSetData(int position, Object data) {
            InboxMessage message = (InboxMessage) data;
            titleView.setText(message.title);
            if (message.createTime != null) {
                // createTime must be decimal epoch milliseconds. A non-numeric string throws
                // NumberFormatException here, because only the formatting inside formatDate is
                // guarded.
                dateView.setText(formatDate(Long.parseLong(message.createTime)));
            }
            contentView.setText(message.content);
            // A statusRead of 1 marks a read message, and all three texts use the description
            // colour. Any other value, including 0, uses the title colour.
            if (1 == message.statusRead) {
                contentView.setTextColor(rowView.getResources().getColor(R.color.text_description));
                titleView.setTextColor(rowView.getResources().getColor(R.color.text_description));
                dateView.setTextColor(rowView.getResources().getColor(R.color.text_description));

            } else {
                contentView.setTextColor(rowView.getResources().getColor(R.color.text_title));
                titleView.setTextColor(rowView.getResources().getColor(R.color.text_title));
                dateView.setTextColor(rowView.getResources().getColor(R.color.text_title));
            }
        }
    }
}
