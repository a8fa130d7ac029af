/*
 * Shows one search suggestion string per row, colouring the first occurrence of the current
 * keyword, and reports taps through WordClickListener. The keyword and its highlight length are
 * set once by the constructor and shared by every holder this factory creates.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

/**
 * 搜索建议
 */
public final class SearchSuggestItemFactory extends me.evdanor.adapter.ListItemFactory {
    WordClickListener listener;

    public String keyword;

    /**
     * Length of the coloured span; it is taken as given and is not derived from keyword.length().
     */
    public int keywordLength;

    public SearchSuggestItemFactory(String keyword, int length, WordClickListener listener) {
        this.listener = listener;
        this.keyword = keyword;
        this.keywordLength = length;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof String;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SearchSuggestHolder(parent);
    }

    public final class SearchSuggestHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView wordView;

        public SearchSuggestHolder(ViewGroup parent) {
            super(R.layout.list_item_search_suggest_word, parent);
        }

        @Override
        public final void onSetData(int groupPosition, Object o) {
            String data = (String) o;
            // A null or empty suggestion leaves the text view showing whatever it had before.
            if (!TextUtils.isEmpty(data)) {
                // 高亮显示建议词中的搜索关键字
                SpannableStringBuilder builder = new SpannableStringBuilder(data);
                if (!TextUtils.isEmpty(keyword)) {
                    // Only the first match is coloured. Example: data "photo editor", keyword
                    // "edit", length 4: start is 6 and the span covers 6 to 10.
                    int start = data.indexOf(keyword);
                    if (start != -1) {
                        builder.setSpan(new ForegroundColorSpan(rowView.getResources().getColor(R.color.selrovan_blue)),
                                start, keywordLength + start, 34);
                    }
                }
                wordView.setText(builder);
            }
        }

        @Override
        public final void onFindViews() {
            wordView = (TextView) findViewById(R.id.textview_search_suggest_word);
        }

        @Override
        public final void onConfigViews(Context context) {
            wordView.setGravity(Gravity.CENTER_VERTICAL);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener taps do nothing; the tapped word is itemData read as a
                    // String.
                    if (listener != null) {
                        listener.onWordClick((String) itemData);
                    }
                }
            });
        }
    }

    public interface WordClickListener {
        void onWordClick(String text);
    }

}
