/*
 * Builds list rows for Topic items that have sortOrder 0 and a statusFlag other than 2. Each row
 * shows a full-width banner, a title, a time text, view and user counts, and an enter button. The
 * holder finds its views in onFindViews, styles them and wires clicks in onConfigViews, and fills
 * them per item in onSetData, so the first two must run before data is set. Taps on the row or on
 * the button share one handler, which logs a stat event and hands the bound Topic to the
 * OnActClickListener given to the constructor.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Topic;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ActItemFactory extends ListItemFactory {

    /**
     * May be null; the click handler then does nothing, and no stat event is sent either.
     */
    OnActClickListener listener;

    public ActItemFactory(OnActClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Both conditions must hold. A Topic with sortOrder 0 and statusFlag 1 is accepted, while
        // one with statusFlag 2, or one with sortOrder 1, is rejected.
        return data instanceof Topic && ((Topic) data).sortOrder == 0 && ((Topic) data).statusFlag != 2;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parentView) {
        return new ActItemHolder(parentView);
    }

    public interface OnActClickListener {
        /**
         * Receives the Topic bound to the row at the moment of the tap.
         */
        void onCheckClick(Topic topic);
    }

    final class ActItemHolder extends ListItemHolder {
        private SelroVanImageView imageView;
        private TextView titleView;
        private TextView viewCountView;
        private TextView commentCountView;
        private TextView enterButton;
        private TextView timeView;
        private ViewGroup detailLayout;

        ActItemHolder(ViewGroup parent) {
            super(R.layout.list_item_act, parent);
        }

        @Override
        public final void onFindViews() {
            imageView = (SelroVanImageView) findViewById(R.id.image_actListItem);
            titleView = (TextView) findViewById(R.id.text_actListItem_title);
            viewCountView = (TextView) findViewById(R.id.text_actListItem_viewCount);
            commentCountView = (TextView) findViewById(R.id.text_actListItem_commentCount);
            enterButton = (TextView) findViewById(R.id.button_actListItem_enter);
            timeView = (TextView) findViewById(R.id.text_actListItem_time);
            detailLayout = (ViewGroup) findViewById(R.id.viewgroup_actlistItem_viewdetail);
        }

        @Override
        public final void onConfigViews(Context context) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            //noinspection SuspiciousNameCombination
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            // Height follows the screen width at a fixed ratio. On a 1080-pixel-wide screen, 1080
            // × 0.39583334 ≈ 427.5, which the int cast truncates to 427 pixels.
            layoutParams.height = (int) (layoutParams.width * 0.39583334f);
            imageView.setLayoutParams(layoutParams);

            // One listener serves both the row and the enter button. It reads itemData only when
            // clicked, so it reports the Topic currently bound even after the holder has been
            // reused for another item.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // The event goes out before the callback and carries the topic id
                        // converted to a string.
                        StatFactory.createEventWithString("act_click",""+ ((Topic) itemData).id)
                                .send(rowView.getContext());
                        listener.onCheckClick((Topic) itemData);
                    }
                }
            };
            rowView.setOnClickListener(clickListener);
            enterButton.setOnClickListener(clickListener);
            TextDrawable tripDrawable = new FontDrawable(enterButton.getContext(), FontDrawable.Icon.ENTER_ARROW);
            tripDrawable.setTextSize(16);
            enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, tripDrawable, null);

            // Pressed look: a theme-colored fill with the same corner radius and minimum size as
            // the default shape below.
            GradientDrawable pressedDrawable = new ShapeBuilder(enterButton.getContext())
                    .themeColor()
                    .cornerRadius(100)
                    .minSize(50, 20)
                    .build();

            GradientDrawable defaultDrawable = new ShapeBuilder(enterButton.getContext())
                    .solidColor(R.color.windowBackground)
                    .cornerRadius(100)
                    .strokeWidth(0.5f)
                    .minSize(50, 20)
                    .build();
            ColorStateList colorStateList = ColorStateListBuilder.createPressedColorStateList(enterButton.getContext());
            // The pressed shape is added before the default one, and the text colors come from a
            // matching pressed color list.
            enterButton.setBackgroundDrawable(new StateListBuilder().addPressed(pressedDrawable).addDefault(defaultDrawable).build());
            enterButton.setTextColor(colorStateList);

            // Both count icons sit on the left of their text and share the view_num color and a
            // text size of 13.
            TextDrawable viewCountDrawable = new FontDrawable(enterButton.getContext(), FontDrawable.Icon.PASSWORD_STATUS)
                    .setTextColor(enterButton.getContext().getResources().getColor(R.color.view_num));
            viewCountDrawable.setTextSize(13);
            viewCountView.setCompoundDrawablesWithIntrinsicBounds(viewCountDrawable, null, null, null);
            TextDrawable commentCountDrawable = new FontDrawable(enterButton.getContext(), FontDrawable.Icon.LOGIN_USERNAME)
                    .setTextColor(enterButton.getContext().getResources().getColor(R.color.view_num));
            commentCountDrawable.setTextSize(13);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(commentCountDrawable, null, null, null);

        }

        @Override
        public final void onSetData(int position, Object object) {
            Topic item = (Topic) object;
            // Only statusFlag 0 hides the detail group; any other accepted value, such as 1, shows
            // it.
            if (item.statusFlag == 0) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
            imageView.loadImage(item.bannerUrl, 7702);
            titleView.setText(item.title);
            // The time line is the act-time string resource formatted with the topic's status
            // value.
            timeView.setText(rowView.getContext().getString(R.string.text_actDetail_actTime, item.status));
            // A count of zero or less hides its view with INVISIBLE rather than GONE, so the view
            // keeps its space in the row; its text is not updated in that case.
            if (item.viewCount > 0) {
                viewCountView.setText(String.valueOf(item.viewCount));
                viewCountView.setVisibility(View.VISIBLE);
            } else {
                viewCountView.setVisibility(View.INVISIBLE);
            }
            if (item.userCount > 0) {
                commentCountView.setText(String.valueOf(item.userCount));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
