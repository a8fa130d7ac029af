/*
 * Shows an app's short description beside a font icon, with a wrapping row of colored tag labels
 * below it, for any List data. The description and the click listener belong to the factory and
 * are shared by every holder; only the tag list comes from the bound data. onConfigViews tints the
 * icon and the text with themeColor and makes the whole row report clicks to the
 * DetailClickListener. onSetData rebuilds the tag views from scratch on each bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Label;
import com.syrimex.market.view.LinearBreakedLayout;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import java.util.List;

public final class RuntimeTagsItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    DetailClickListener listener;
    int themeColor;
    /**
     * Shared by every holder. If it is empty, null or the text null, the description and its icon
     * are hidden.
     */
    String shortDescribe;

    public RuntimeTagsItemFactory(String shortDescribe,int themeColor, DetailClickListener listener){
        this.listener = listener;
        this.shortDescribe = shortDescribe;
        this.themeColor = themeColor;
    }

    @Override
    public final boolean accepts(Object data) {
        // Any List is accepted without checking its element type, and onSetData treats the
        // elements as Label objects.
        return data instanceof List;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new RuntimeTagsHolder(parent);
    }

    public final class RuntimeTagsHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private SelroVanImageView iconView;
        private TextView shortDescribeView;
        private LinearBreakedLayout tagsLayout;

        public RuntimeTagsHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_runtime, parent);
        }

        @Override
        public final void onFindViews() {
            this.iconView = (SelroVanImageView) findViewById(R.id.imageView_appDetail_decorate_icon);
            this.shortDescribeView = (TextView) findViewById(R.id.textView_appDetail_shortDescribe);
            this.tagsLayout = (LinearBreakedLayout) findViewById(R.id.linearBreakedLayout_appDetail_runtimeTags);
        }

        @Override
        public final void onConfigViews(Context context) {
            TextDrawable iconDrawable = new FontDrawable(context, FontDrawable.Icon.GROUP_COMMA).setTextColor(themeColor);
            iconDrawable.setTextSize(16.0F);
            // The glyph drawable is set as the view's background, not its image, at size 16.0F and
            // tinted with themeColor.
            iconView.setBackgroundDrawable(iconDrawable);
            shortDescribeView.setTextColor(themeColor);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onDetailClick(v);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            List<Label> tags = (List<Label>) data;

            // The comparison with null is case-sensitive here, so the text NULL would be shown.
            // Because shortDescribe is factory-wide, every bind takes the same branch, so the
            // views are never hidden by one bind and needed by another.
            if (TextUtils.isEmpty(shortDescribe) || shortDescribe.equals("null")) {
                iconView.setVisibility(View.GONE);
                shortDescribeView.setVisibility(View.GONE);
            } else {
                shortDescribeView.setText(shortDescribe);
            }

            final Context context = tagsLayout.getContext();
            // Old tags are removed first so a rebound row does not stack labels.
            tagsLayout.removeAllViews();
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    Label tag = tags.get(i);
                    // Null entries are skipped and leave no gap.
                    if (tag != null) {
                        // The view is inflated against tagsLayout to get layout params, but with
                        // false so it is not attached yet; it is added after styling. The root of
                        // the layout must be a TextView for the cast to work.
                        View layout = LayoutInflater.from(context).inflate(R.layout.view_runtime_tag, tagsLayout, false);
                        TextView view = (TextView) layout;
                        view.setText(tag.name);
                        // Color values 0, 1 and 2 map to the green, yellow and red resources. Any
                        // other value, for example 5 or -1, gives black.
                        switch (tag.color) {
                            case 0:
                                view.setTextColor(context.getResources().getColor(R.color.selrovan_green));
                                break;
                            case 1:
                                view.setTextColor(context.getResources().getColor(R.color.selrovan_yellow));
                                break;
                            case 2:
                                view.setTextColor(context.getResources().getColor(R.color.selrovan_red));
                                break;
                            default:
                                view.setTextColor(context.getResources().getColor(R.color.black));
                                break;
                        }
                        tagsLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Receives the tapped row view whenever any part of the row is clicked.
     */
    public interface DetailClickListener {
        void onDetailClick(View view);
    }
}
