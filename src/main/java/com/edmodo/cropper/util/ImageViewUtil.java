package com.edmodo.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public final class ImageViewUtil {

    /**
     * Given the intrinsic Bitmap height and width, calculates the Rect
     * representing how the Bitmap is actually fitted inside the View.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bm, View view) {
//        根据指定的宽高，计算原始位图恰好铺满界面，对应的位图区域
        return getBitmapRectCenterInside(bm.getWidth(), bm.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * Calculates the Rect of a rectWidth x rectHeight rectangle being fitted inside
     * a viewWidth x viewHeight view.
     */
    public static Rect getBitmapRectCenterInside(int rectWidth, int rectHeight, int viewWidth, int viewHeight) {
        // The rect is only shrunk, never enlarged, and keeps its aspect ratio. 2000x1000 in a
        // 1000x1000 view: width ratio 0.5, height infinite, giving 1000x500 and
        // Rect(0,250,1000,750). 500x300 fits unscaled and is centred: Rect(250,350,750,650).
        double heightRatio;
        double widthRatio;

        // Image is wider than the display.
        if (viewWidth < rectWidth) {
//            从view的框坐标，映射到rect的框坐标
            double dviewWidth = viewWidth;
            double drectWidth = rectWidth;
            widthRatio = dviewWidth / drectWidth;
        } else {
            //  无穷大代表不用映射，xy各自映射
            widthRatio = Double.POSITIVE_INFINITY;
        }

        // Image is taller than the display.
        if (viewHeight < rectHeight) {
//            从view的框坐标，映射到rect的框坐标，这里是竖直填充满时的映射比例
            double dviewHeight = viewHeight;
            double drectHeight = rectHeight;
            heightRatio = dviewHeight / drectHeight;
        } else {
            heightRatio = Double.POSITIVE_INFINITY;
        }

        double finalHeight;
        double finalWidth;

        // Both infinite means the rect fits as is; the smaller ratio otherwise picks the side that
        // fills the view.
        if (heightRatio == Double.POSITIVE_INFINITY && widthRatio == Double.POSITIVE_INFINITY) {
//        只需要正常显示，不需要做映射
            finalHeight = rectHeight;
            finalWidth = rectWidth;
        } else if (widthRatio <= heightRatio) {
//            宽比较苛刻，选宽度
//          保持比例，宽是xy方向缩放比较小
            finalWidth = viewWidth;
            double dhh1 = rectHeight * finalWidth;
            dhh1 = dhh1 / rectWidth;
            finalHeight = dhh1;
        } else {
//          保持比例，竖直是xy方向缩放比较小
            finalHeight = viewHeight;
            double dwh1 = rectWidth * finalHeight;
            dwh1 = dwh1 / rectHeight;
            finalWidth = dwh1;
        }

        final int left;
        final int top;

        // If the width fills the view, only the vertical offset is needed; if neither fills, both
        // axes are centred.
        if (finalWidth == viewWidth) {
//       横向紧凑，,竖直方法要平移一下
            left = 0;
            top = (int) Math.round((viewHeight - finalHeight) / 2.0);
        } else if (finalHeight == viewHeight) {
//          竖直紧凑，横向要平移一下
            top = 0;
            left = (int) Math.round((viewWidth - finalWidth) / 2.0);
        } else {
            //  横纵都不紧凑
            left = (int) Math.round((viewWidth - finalWidth) / 2.0);
            top = (int) Math.round((viewHeight - finalHeight) / 2.0);
        }

        // Sizes round up, so a 333.3 wide result becomes 334 pixels.
        final Rect rect = new Rect(left, top, left + (int) Math.ceil(finalWidth),
                top + (int) Math.ceil(finalHeight));

        return rect;
    }
}
