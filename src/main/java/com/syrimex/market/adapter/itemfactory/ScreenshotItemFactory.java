/*
 * Shows app-detail screenshots from String URL items in a RecyclerView. Each bind loads the image
 * with a one-shot display listener. When the first load completes, the listener sizes the view to
 * the image's aspect ratio, removes itself, and loads the image again into the resized view. Taps
 * report the holder's adapter position to the listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;

/**
 * 应用详情-屏幕快照图片
 */
public final class ScreenshotItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * May be null, in which case taps are ignored.
     */
    OnScreenshotClickListener clickListener;

    /**
     * @param clickListener 点击回调监听器
     */
    public ScreenshotItemFactory(OnScreenshotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Any String item is taken as a screenshot to load.
        return data instanceof String;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new ScreenshotHolder(parent);
    }

    /**
     * 屏幕截图点击回调监听器
     */
    public interface OnScreenshotClickListener {
        /**
         * 屏幕截图被点击
         * @param position 屏幕截图位置
         */
        void onScreenshotClick(int position);
    }

    public final class ScreenshotHolder extends me.evdanor.adapter.RecyclerItemHolder {
        SelroVanImageView imageView;

        public ScreenshotHolder(ViewGroup parent) {
            super(R.layout.list_item_app_detail_screenshort, parent);
        }

        @Override
        public final void onSetData(int position, Object object) {
            final String data = (String) object;
            // 图片加载完成后按宽高比调整控件尺寸，再重新加载
            imageView.setDisplayListener(new me.evdanor.sketch.request.DisplayCallback() {
                @Override
                public void onDisplayCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs options) {
                    // Intrinsic size of the first decoded image drives the new view size.
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    int widthPixels = imageView.getResources().getDisplayMetrics().widthPixels;

                    int newWidth;
                    // Portrait images get 40% of the screen width; square and landscape ones get
                    // the screen width minus 30dp.
                    if (width < height) {
                        newWidth = (int) ((float) widthPixels * 0.4f);
                    } else {
                        newWidth = widthPixels - DensityUtil.dpToPx(imageView.getContext(), 30);
                    }

                    // Height keeps the aspect ratio. For example, on a 1080 px screen a 600x1200
                    // image gets width 432 and height 864; with 30dp at 90 px, a 1280x720 image
                    // gets width 990 and height 556 after truncation.
                    int newHeight = (int) (height * ((float) newWidth / width));

                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = newWidth;
                    lp.height = newHeight;
                    imageView.setLayoutParams(lp);

                    // Removed before reloading so the second completion does not resize again and
                    // reload in a loop.
                    imageView.setDisplayListener(null);

                    imageView.loadImage(data, 7710);
                }

                @Override
                public void onDisplayError(ErrorCause errorCause) {

                }

                @Override
                public void onDisplayCanceled(CancelCause cancelCause) {

                }

                @Override
                public void onDisplayStarted() {

                }
            });


            // The listener is set first so this load's completion triggers the resize.
            imageView.loadImage(data, 7710);
        }

        @Override
        public final void onFindViews() {
            imageView = (SelroVanImageView) findViewById(R.id.networkImage_appDetail_screenShort);
        }

        @Override
        public final void onConfigViews(Context context) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Position is taken at click time, so it matches the row the holder
                        // currently shows.
                        clickListener.onScreenshotClick(getRowAdapterPosition());
                    }
                }
            });
            // Enables the widget's pressed-state feedback on the screenshot.
            imageView.setShowPressedStatusEnabled(true);
        }
    }
}
