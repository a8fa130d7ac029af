/*
 * Shows one past search term per row with a delete icon and reports taps on either one to a
 * SearchHistoryListener. The factory gives the adapter a SearchHistoryViewHolder for each String
 * item. In the holder, onFindViews finds the word text and delete button and gives the button a
 * font icon, onConfigViews attaches the two click listeners, and onSetData writes the word. Both
 * listeners pass the holder's itemPosition at tap time, so callers work in adapter positions.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

/**
 * 搜索历史列表项工厂
 */
public final class SearchHistoryItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null, in which case word and delete taps do nothing.
     */
    SearchHistoryListener listener;

    public SearchHistoryItemFactory(SearchHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        // Every String item matches.
        return (o instanceof String);
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SearchHistoryViewHolder(parent);
    }

    public final class SearchHistoryViewHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView wordText;
        private ImageView deleteButton;

        @Override
        public final void onSetData(int i, Object o) {
            String historyWords = (String) o;
            // A null or empty word skips setText, leaving the view's previous text in place.
            if (!TextUtils.isEmpty(historyWords)) {
                wordText.setText(historyWords);
            }
        }

        public SearchHistoryViewHolder(ViewGroup parent) {
            super(R.layout.list_item_search_history, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // itemPosition and itemData are read at tap time, so they describe the row
                        // as currently bound.
                        listener.onWordClick(itemPosition, (String) itemData);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Only the position is reported; a listener that needs the word must look
                        // it up by position.
                        listener.onDeleteClick(itemPosition);
                    }
                }
            });
        }

        @Override
        public final void onFindViews() {
            this.wordText = (TextView) findViewById(R.id.words);
            this.deleteButton = (ImageView) findViewById(R.id.delete_history_btn);
            // The delete icon is a 16-size CANCEL_SMALL glyph in the text_title colour, built here
            // because it needs the button's Context and the button just found.
            TextDrawable iconDrawable = new FontDrawable(deleteButton.getContext(), FontDrawable.Icon.CANCEL_SMALL).setTextColor(deleteButton.getContext().getResources().getColor(R.color.text_title));
            iconDrawable.setTextSize(16.0F);
            deleteButton.setImageDrawable(iconDrawable);
        }
    }

    public interface SearchHistoryListener {
        void onDeleteClick(int position);

        void onWordClick(int position, String word);
    }
}
