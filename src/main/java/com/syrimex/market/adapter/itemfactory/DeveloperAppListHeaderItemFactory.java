/*
 * Shows a DeveloperInfo as the header row of a developer's app list. The factory claims every
 * DeveloperInfo item. Its holder sizes and sets up the background once in onConfigViews. On each
 * bind it fills the background, name, avatar, app count and description from the item, using fixed
 * resources when the background or the description is empty.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.DeveloperInfo;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.request.UriScheme;

public final class DeveloperAppListHeaderItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    @Override
    public final boolean accepts(Object data) {
        return data instanceof DeveloperInfo;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new DeveloperAppListHeaderItem(parent);
    }

    /**
     * The binding class for this holder, in the same package, fills these annotated fields, so
     * they must stay non-private.
     */
    class DeveloperAppListHeaderItem extends BindableViewHolder {
        @BindView(R.id.image_developerAppListHeaderItem_background)
        SelroVanImageView backgroundImageView;
        @BindView(R.id.text_developerAppListHeaderItem_name)
        TextView nameTextView;
        @BindView(R.id.image_developerAppListHeaderItem_avatar)
        SelroVanImageView avatarImageView;
        @BindView(R.id.text_developerAppListHeaderItem_count)
        TextView countTextView;
        @BindView(R.id.text_developerAppListHeaderItem_description)
        TextView descriptionTextView;

        @Override
        public final void onSetData(int position, Object data) {
            DeveloperInfo developerInfo = (DeveloperInfo) data;
            // A null or empty background is replaced by a drawable-scheme URI built from a fixed
            // resource id string.
            backgroundImageView.displayUri(!TextUtils.isEmpty(developerInfo.background) ? developerInfo.background : UriScheme.DRAWABLE.createUri("2131165397"));
            nameTextView.setText(developerInfo.developer);
            avatarImageView.displayUri(developerInfo.icon);
            // appSize is passed twice: once to pick the plural form and once as the format
            // argument. In English, appSize 1 picks the singular form and shows 1, while 12 picks
            // the plural form and shows 12.
            countTextView.setText(itemView.getContext()
                    .getResources().getQuantityString(R.plurals.text_appsetCollect_count, developerInfo.appSize, developerInfo.appSize));

            if (!TextUtils.isEmpty(developerInfo.description)) {
                descriptionTextView.setText(developerInfo.description);
            } else {
                descriptionTextView.setText(R.string.text_developer_info_empty);
            }

        }

        DeveloperAppListHeaderItem(ViewGroup parent) {
            super(R.layout.list_item_developer_app_list_header, parent);
        }

        @Override
        public final void onConfigViews(Context context) {

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = backgroundImageView.getLayoutParams();
            layoutParams.width = screenWidth;
            // The background height is 0.5833333 of the screen width, truncated. 1080 * 0.5833333
            // is 629.99996, so the cast gives 629, not 630.
            layoutParams.height = (int) (screenWidth * 0.5833333f);
            backgroundImageView.setLayoutParams(layoutParams);
            backgroundImageView.setImageType(7705);

            // The avatar is hidden once for every holder, and onSetData never changes its
            // visibility.
            avatarImageView.setVisibility(View.GONE);
        }
    }
}
