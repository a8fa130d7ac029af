/*
 * Shows up to four comment images in a grid whose arrangement depends on how many images there
 * are. setImageList stores the list and calls updateLayout, which needs a measured width; before
 * the first measure it only raises pendingLayout, and onMeasure finishes the work. The four child
 * image views are created once and never removed. layoutByCount sizes and places each one through
 * FrameLayout margins, and loadImage fills or clears each cell, so cells beyond the list's length
 * are left empty with zero size.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrimex.market.R;
import com.syrimex.market.model.Comment.CommentImage;
import com.syrimex.market.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import me.evdanor.sketch.request.UriScheme;

/**
 * 图片显示表格
 */
public class TableImagesView extends FrameLayout {
	/**
	 * Chooses which URL loadImage uses; setImageList always resets it to 2, which selects the
	 * medium-size URL.
	 */
	private int layoutType = 2;
	/**
	 * Gap in pixels between neighbouring cells, from 3dp.
	 */
	private int spacing;
	/**
	 * The caller's list, held by reference; only its first four entries are ever shown.
	 */
	private List<CommentImage> images;
	/**
	 * The four cells are added in this order, and the setup loop in initViews reaches them by
	 * child index 0 to 3, so that order must not change.
	 */
	private SelroVanImageView topLeftImage;
	private SelroVanImageView topRightImage;
	private SelroVanImageView bottomLeftImage;
	private SelroVanImageView bottomRightImage;
	private ImageClickListener clickListener;
	/* 是否等待布局，true表示这个View没有被measure，就set了图片列表，应该等待被measure后再重新布局才能使布局正确 */
	private boolean pendingLayout;

	public TableImagesView(Context context) {
		super(context);
		initViews(context);
	}

	public TableImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TableImagesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(final Context context) {
		spacing = DensityUtil.dpToPx(context, 3);

		topLeftImage = new SelroVanImageView(context);
		addView(topLeftImage);

		topRightImage = new SelroVanImageView(context);
		addView(topRightImage);

		bottomLeftImage = new SelroVanImageView(context);
		addView(bottomLeftImage);

		bottomRightImage = new SelroVanImageView(context);
		addView(bottomRightImage);

		OnClickListener imageClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tagObject = v.getTag(R.id.tag_0);
				if (tagObject != null && tagObject instanceof Integer) {
					int imageIndex = (Integer) tagObject;
					if (clickListener != null && images != null && images.size() > imageIndex) {
						images.get(imageIndex);
					}
				}

			}
		};

		for (int w = 0, size = 4; w < size; w++) {
			SelroVanImageView image = (SelroVanImageView) getChildAt(w);
			// Each cell is tagged with its own index into images.
			image.setTag(R.id.tag_0, w);
			image.setOnClickListener(imageClickListener);
			image.setShowPressedStatusEnabled(true);
			image.setImageType(7712);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// In the layout editor, two placeholder entries produce a two-image preview; loadImage
		// shows a local loading drawable for them instead of fetching.
		if (isInEditMode()) {
			List<CommentImage> imageList = new ArrayList<CommentImage>();
			imageList.add(new CommentImage(UriScheme.DRAWABLE.createUri("2131165398")));
			imageList.add(new CommentImage(UriScheme.DRAWABLE.createUri("2131165398")));
			setImageList(imageList);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The deferred layout runs after super.onMeasure because updateLayout depends on the
		// measured width that call sets.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pendingLayout) {
			updateLayout();
			pendingLayout = false;
		}
	}

	/**
	 * Places a child by setting FrameLayout margins and an explicit size rather than by overriding
	 * onLayout; the cast relies on each child carrying FrameLayout params, which addView supplies
	 * by default.
	 */
	private static void layoutView(View view, int left, int top, int width, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		params.width = width;
		params.height = height;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			params.gravity = Gravity.LEFT;
		}
		view.setLayoutParams(params);
	}

	/**
	 * A null image clears the cell's drawable, so a cell left unused by a shorter list does not
	 * keep showing an earlier image.
	 */
	private void loadImage(SelroVanImageView imageView, CommentImage image) {
		if (image != null) {
			if (isInEditMode()) {
				imageView.setImageResource(R.drawable.image_loading_square);
			} else if (layoutType == 2) {
				imageView.displayImage(image.mediumImageUrl);
			} else if (layoutType == 3) {
				imageView.displayImage(image.imageUrl);
			} else {
				imageView.displayImage(image.imageUrl);
			}
		} else {
			imageView.setImageDrawable(null);
		}
	}

	public final void setImageList(List<CommentImage> images) {
		this.images = images;
		this.layoutType = 2;
		updateLayout();
	}

	private void updateLayout() {
		// A zero width means no measure has happened yet, so the work is deferred to onMeasure
		// instead of laying out zero-size cells.
		if (getMeasuredWidth() == 0) {
			pendingLayout = true;
			return;
		}

		// Cells 0 to 3 take list entries 0 to 3 when present and are cleared otherwise; entries
		// past the fourth are ignored.
		int count = this.images != null ? this.images.size() : 0;
		layoutByCount(count);
		loadImage(topLeftImage, (images != null && images.size() > 0) ? images.get(0) : null);
		loadImage(topRightImage, (images != null && images.size() > 1) ? images.get(1) : null);
		loadImage(bottomLeftImage, (images != null && images.size() > 2) ? images.get(2) : null);
		loadImage(bottomRightImage, (images != null && images.size() > 3) ? images.get(3) : null);
	}

	private void layoutByCount(int count) {
		int measuredViewWidth = getMeasuredWidth();
		Rect rect = new Rect();
		int viewHeight = 0;
		// With no images, all four cells collapse to zero size at the origin.
		if (count == 0) {
			rect.setEmpty();
			layoutView(topLeftImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(topRightImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(bottomLeftImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(bottomRightImage, rect.left, rect.top, rect.width(), rect.height());
		} else if (count == 1) {
			// One image spans the full width at half that in height, e.g. 303 x 151 for a measured
			// width of 303.
			viewHeight = measuredViewWidth / 2;
			rect.left = 0;
			rect.top = 0;
			rect.right = rect.left + measuredViewWidth;
			rect.bottom = rect.top + viewHeight;
			layoutView(topLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.setEmpty();
			layoutView(topRightImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(bottomLeftImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(bottomRightImage, rect.left, rect.top, rect.width(), rect.height());
		} else if (count == 2) {
			// Two images sit side by side: with width 303 and spacing 3 each is (303 - 3) / 2 =
			// 150 wide, at x = 0 and x = 153, both 151 high; the editor preview halves that
			// height.
			int childViewWidth = (measuredViewWidth - spacing) / 2;
			viewHeight = measuredViewWidth / 2;
			if (isInEditMode()) {
				viewHeight = viewHeight / 2;
			}

			rect.left = 0;
			rect.top = 0;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + viewHeight;
			layoutView(topLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = childViewWidth + spacing;
			rect.top = 0;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + viewHeight;
			layoutView(topRightImage, rect.left, rect.top, rect.width(), rect.height());

			rect.setEmpty();
			layoutView(bottomLeftImage, rect.left, rect.top, rect.width(), rect.height());
			layoutView(bottomRightImage, rect.left, rect.top, rect.width(), rect.height());
		} else if (count == 3) {
			int childViewWidth = (measuredViewWidth - spacing) / 2;
			// Three images: the first spans the full width on top, 303 x 150. Below it,
			// topRightImage takes the lower-left cell at (0, 153) and bottomLeftImage the
			// lower-right cell at (153, 153), both 150 x 150, for a total height of 303.
			int childViewHeight = (measuredViewWidth - spacing) / 2;
			rect.left = 0;
			rect.top = 0;
			rect.right = rect.left + measuredViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(topLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = 0;
			rect.top = childViewHeight + spacing;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(topRightImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = childViewWidth + spacing;
			rect.top = childViewHeight + spacing;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(bottomLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.setEmpty();
			layoutView(bottomRightImage, rect.left, rect.top, rect.width(), rect.height());
			viewHeight = childViewHeight + spacing + childViewHeight;
		} else if (count >= 4) {
			// Four or more images fill a 2 x 2 grid of 150 px cells with spacing between both rows
			// and columns.
			int childViewWidth = (measuredViewWidth - spacing) / 2;
			int childViewHeight = (measuredViewWidth - spacing) / 2;
			rect.left = 0;
			rect.top = 0;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(topLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = childViewWidth + spacing;
			rect.top = 0;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(topRightImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = 0;
			rect.top = childViewHeight + spacing;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(bottomLeftImage, rect.left, rect.top, rect.width(), rect.height());

			rect.left = childViewWidth + spacing;
			rect.top = childViewHeight + spacing;
			rect.right = rect.left + childViewWidth;
			rect.bottom = rect.top + childViewHeight;
			layoutView(bottomRightImage, rect.left, rect.top, rect.width(), rect.height());

			viewHeight = childViewHeight + spacing + childViewHeight;
		}

		// viewHeight is written into this view's own layout params only on versions before
		// Honeycomb.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = viewHeight;
			setLayoutParams(params);
		}
	}

	public void setOnClickImageListener(ImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ImageClickListener {
	}

}
