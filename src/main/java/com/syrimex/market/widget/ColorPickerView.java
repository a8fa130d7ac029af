package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.syrimex.market.AppAttrs;

/**
 * Two horizontal bars. The upper one shows a fixed seven-stop gradient and picks the hue. The
 * lower one shows that hue from black to full brightness and picks the HSV value. The result is
 * kept in color with saturation 1.
 */
public class ColorPickerView extends View {
    private Paint gradientPaint;
    // thumb 的背景
    private Paint thumbFillPaint;
    // thumb 的边框
    private Paint thumbStrokePaint;
    // 每一个点的透明度
    private Paint alphaPaint;

    private Bitmap hueBitmap;
    // 横方向的渐变 shader,六种颜色
    private Shader gradientShader;
    // 临时颜色容器（HSV）
    private float hsv[] = new float[3];

    // 色相值的 speccrum 的粗细
    private int barStroke;
    // thumb 的半径
    private int thumbRadius;

    // hueRect 的 top 的坐标
    private int hueTop;
    // hueRect 的 bottom 的坐标
    private int hueBottom;
    // 色相值条的区域
    private RectF hueRect;
    // 色相值渐变 bitmap 的 cornerRadius
    private int cornerRadius;

    // alpahRect 的 top 的坐标
    private int alphaTop;
    // alphaRect 的 bottom 的坐标
    private int alphaBottom;
    // 不透明度条的高度
    private int alphaBarHeight;
    // 不透明度条的区域
    private RectF alphaRect;

    // 屏幕的宽
    private int screenWidth;
    // 屏幕的高
    private int screenHeight;
    // 整个 view 的最小 x 坐标
    private int minX;
    // 整个 view 的最大 x 坐标
    private int maxX;
    // 每个 view 的渐变颜色的长度
    private int gradientLength;
    // color picker 按住或拖动时的外部监听
    private OnColorChangedListener colorListener;

    // 活动的点。 1：色相值;2：不透明度
    private int activeHandle;
    // 是否在拖动
    private boolean dragging;
    // 触发滑动前必须按住指示器
    private boolean thumbTouchRequired;

    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int hueX;
    private int hueCenterY;
    // alpha 的 x 坐标
    private int alphaX;
    private int alphaCenterY;
    private Context context;
    // 最后选择的 color 的值，十六进制的颜色代码，包括 alpha,red,green,blue
    private int color;
    // Set by a pick (setColor), so a later measure keeps the thumbs and color; cleared when hidden
    private boolean picked;
    // 外部设置的定位线的 startX
    public int startX;
    // 外部设置的定位线的 endX
    public int endX;
    // 预设的宽度，为 0 时使用测量的宽度
    private int fixedWidth;

    /**
     * Here init runs while every geometry field is still zero. onMeasure fills them in and calls
     * init again; until the user picks, each measure places the thumbs.
     */
    public ColorPickerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Indexes follow the styleable order: 0 touch-required flag, 1 thumb radius, 2 alpha bar
        // height, 3 bar stroke, 4 fixed width. In this constructor, paints and rects are created
        // only when onMeasure calls init.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.ColorPickerView);
        barStroke = (int) a.getDimension(3, 8f);
        thumbRadius = (int) a.getDimension(1, 24f);
        thumbTouchRequired = a.getBoolean(0, false);
        // This is read after thumbRadius because its default depends on it: a 24px radius gives
        // 72px.
        alphaBarHeight = (int) a.getDimension(2, thumbRadius * 3);
        fixedWidth = (int) a.getDimension(4, 0);
        a.recycle();
    }

    /**
     * 设置颜色，有外部的时候实用
     *
     * @param color 颜色值
     */
    public void setColor(int color) {
        this.color = color;
        picked = true;
    }

    /**
     * 设置基准颜色
     *
     * @param baseColor
     */
    public void setBaseColor(int baseColor) {
        // colorToHSV stores the new base first, so color is computed from the new hue.
        Color.colorToHSV(baseColor, hsv);
        setColor(positionToColor(alphaX));
    }

    /**
     * 相对位置，获取颜色
     * Gets the color for a relative position
     *
     * @param position 当前坐标
     * @return Int RGB Color.
     */
    private int positionToColor(float position) {
        // Value is the fraction along the bar: with minX 0 and gradientLength 500, position 250
        // gives 0.5.
        return Color.HSVToColor(new float[]{
                hsv[0],
                1f,
                (position - minX) / gradientLength
        });
    }

    /**
     * 获取渐变颜色
     *
     * @param position 相对位置
     * @return 颜色值
     */
    private int getGradientColor(float position) {
        // Seven stops make six segments. With gradientLength 600, step is 100, and a position 250
        // past minX gives index 2 and ratio 0.5, halfway from blue to cyan. Below a gradientLength
        // of 6, step is held at 1 so the integer division below never divides by zero.
        int step = Math.max(1, gradientLength / (gradientColors.length - 1));
        int offset = (int) (position - minX);
        int index = offset / step;
        float offsetRatio = ((float) offset / step) - index;

        // 6 equals gradientColors.length - 1. Because step is truncated, the tail at or past 6 *
        // step lands here, where index + 1 would be out of range. With gradientLength 605, that is
        // offsets 600 to 605.
        if (index == 6) {
            return gradientColors[gradientColors.length - 1];
        } else {
            int startColor = gradientColors[index];
            int endColor = gradientColors[index + 1];
            int a = lerpChannel(Color.alpha(startColor), Color.alpha(endColor), offsetRatio);
            int r = lerpChannel(Color.red(startColor), Color.red(endColor), offsetRatio);
            int g = lerpChannel(Color.green(startColor), Color.green(endColor), offsetRatio);
            int b = lerpChannel(Color.blue(startColor), Color.blue(endColor), offsetRatio);
            return Color.argb(a, r, g, b);
        }
    }

    private static int lerpChannel(int startChannel, int endChannel, float offsetRatio) {
        // The result is rounded, so 0 to 255 at ratio 0.5 gives 128.
        return startChannel + Math.round(offsetRatio * (endChannel - startChannel));
    }

    /**
     * 设置监听
     *
     * @param listener callback methods
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    /**
     * 监听颜色的变化
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * 初始化控件
     */
    private void init() {
        // Screen size is used only to bound the saveLayer in onDraw.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();

        // Every measure pass rebuilds paints, rects, shader and bitmap. Until the user picks, it
        // also sets hueX to minX and alphaX to maxX unless startX or endX is nonzero, so 0 cannot
        // be requested as a position; after a pick the passes keep it.
        cornerRadius = barStroke;
        gradientLength = maxX - minX;
        if (!picked) hueX = minX;
        hueBottom = hueTop + barStroke;
        hueCenterY = (hueTop + hueBottom) / 2;
        if (!picked) alphaX = maxX;
        alphaBottom = alphaTop + barStroke;
        alphaCenterY = (alphaTop + alphaBottom) / 2;

        //外部指定X坐标时
        if (startX != 0 && !picked) {
            hueX = startX;
        }
        if (endX != 0 && !picked) {
            alphaX = endX;
        }

        // Definite the paint
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thumbFillPaint = new Paint();
        thumbFillPaint.setColor(Color.WHITE);

        thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setColor(Color.GRAY);

        alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Definite the hue area
        hueRect = new RectF(minX, hueTop, maxX, hueBottom);
        // Null positions spread the stops evenly over minX..maxX, matching the steps in
        // getGradientColor, so the drawn gradient and the picked color agree.
        gradientShader = new LinearGradient(minX, 0, maxX, 0, gradientColors, null, Shader.TileMode.MIRROR);

        // Definite the alpha area
        alphaRect = new RectF(minX, alphaTop, maxX, alphaBottom);

        // Definite the bitmap 大小可以参考颜色数
        hueBitmap = Bitmap.createBitmap(100, 1, Bitmap.Config.RGB_565);

        // Before a pick, color and hsv are set from the hue thumb.
        if (!picked) {
            color = getGradientColor(hueX);
            Color.colorToHSV(color, hsv);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hidden, the picker is placed again from startX and endX on the measure that shows it
        // next, as SkinManageActivity.onSkinSelected expects when the custom skin is tapped again.
        if (visibility != VISIBLE) {
            picked = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Refills the 100x1 strip on every draw with the current hue, from black at x = 0 up to
        // value 0.99 at x = 99. It is then stretched over alphaRect.
        for (int x = 0; x < hueBitmap.getWidth(); x++) {
            for (int y = 0; y < hueBitmap.getHeight(); y++) {
                float hsv[] = {this.hsv[0], 1f, (float) x / (float) hueBitmap.getWidth()};
                hueBitmap.setPixel(x, y, Color.HSVToColor(hsv));
            }
        }

        // 重绘色相值渐变
        gradientPaint.setShader(gradientShader);
        canvas.drawRoundRect(hueRect, cornerRadius, cornerRadius, gradientPaint);
        // 重绘色相值圆圈
        canvas.drawCircle(hueX, hueCenterY, thumbRadius, thumbFillPaint);
        canvas.drawCircle(hueX, hueCenterY, thumbRadius, thumbStrokePaint);

        // 将不透明层绘制到离屏缓冲区
        int saveCount = canvas.saveLayer(0, 0, screenWidth, screenHeight, null, Canvas.ALL_SAVE_FLAG);

        // reset clears the SRC_IN xfermode left over from the previous draw, so the rounded rect
        // is drawn plainly as the mask. The bitmap drawn next keeps only the pixels inside it,
        // which gives rounded corners.
        alphaPaint.reset();
        canvas.drawRoundRect(alphaRect, cornerRadius, cornerRadius, alphaPaint);
        alphaPaint.setXfermode(srcInXfermode);
        canvas.drawBitmap(hueBitmap, null, alphaRect, alphaPaint);
        // 将离屏缓冲区图像合并到当前画布上
        canvas.restoreToCount(saveCount);

        //绘制透明度圆圈
        canvas.drawCircle(alphaX, alphaCenterY, thumbRadius, thumbFillPaint);
        canvas.drawCircle(alphaX, alphaCenterY, thumbRadius, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without thumbTouchRequired, a press picks a bar by y alone and moves its thumb at once.
        // With it, a press must land within twice the radius of a thumb. The alpha check runs
        // second, so it wins where both match, and the press then falls through to the move logic
        // below.
        float mX = event.getX();
        float mY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!thumbTouchRequired) {
                    // x和y都满足一个条件时，这个逻辑没有区分坐标。
                    if (mY < hueCenterY + thumbRadius) {
                        activeHandle = 1;

                        // 色相值条的操作
                        if (mX > minX && mX < maxX) {
                            hueX = (int) mX;
                        } else if (mX < minX) {
                            hueX = minX;
                        } else if (mX > maxX) {
                            hueX = maxX;
                        }
                        // Get the color for the position.
                        setBaseColor(getGradientColor(hueX));
                        if (colorListener != null) {
                            colorListener.onColorChanged(color);
                        }
                        invalidate();
                        return true;
                    } else if (mY > alphaCenterY - thumbRadius) {
                        activeHandle = 2;

                        // 透明度条的操作
                        if (mX >= minX && mX <= maxX) {
                            alphaX = (int) mX;
                        } else if (mX < minX) {
                            alphaX = minX;
                        } else if (mX > maxX) {
                            alphaX = maxX;
                        }
                        // 设置透明度和颜色
                        setColor(positionToColor(alphaX));
                        // 设置颜色有变
                        if (colorListener != null) {
                            colorListener.onColorChanged(color);
                        }
                        invalidate();
                        return true;
                    } else {
                        activeHandle = 0;
                    }
                } else {// 需要按住的时候

                    // 选中色相条的thumb
                    if (mX > hueX - thumbRadius * 2 && mX < hueX + thumbRadius * 2 &&
                            mY < hueCenterY + thumbRadius) {
                        activeHandle = 1;
                        dragging = true;
                    }
                    // 选中透明度条的thumb
                    if (mX > alphaX - thumbRadius * 2 && mX < alphaX + thumbRadius * 2 &&
                            mY > alphaCenterY - thumbRadius) {
                        activeHandle = 2;
                        dragging = true;
                    }
                }
                break;
            // 放手
            case MotionEvent.ACTION_UP:
            // Dragging ends on up or cancel. Other actions are consumed and ignored.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }

        // Touch必须是按住
        if (dragging && thumbTouchRequired ||
                !thumbTouchRequired) {
            // 选定色相条的位置
            if (activeHandle == 1) {
                // The strict comparisons leave hueX unchanged when mX equals minX or maxX exactly.
                // The alpha branch uses inclusive bounds.
                if (mX > minX && mX < maxX) {
                    hueX = (int) mX;
                } else if (mX < minX) {
                    hueX = minX;
                } else if (mX > maxX) {
                    hueX = maxX;
                }
                setBaseColor(getGradientColor(hueX));
                if (colorListener != null) {
                    colorListener.onColorChanged(color);
                }
                invalidate();
                return true;
            } else if (activeHandle == 2) {   // 选定透明度条同样的
                if (mX >= minX && mX <= maxX) {
                    alphaX = (int) mX;
                } else if (mX < minX) {
                    alphaX = minX;
                } else if (mX > maxX) {
                    alphaX = maxX;
                }

                setColor(positionToColor(alphaX));
                if (colorListener != null) {
                    colorListener.onColorChanged(color);
                }
                invalidate();
                return true;
            }
        }

        // This is reached when touch is required and no thumb is held. The event is still
        // consumed.
        dragging = false;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST caps the size at 574 by 188 px. The bars span the measured width, while the
        // vertical geometry uses the full spec height.
        // With height 188, radius 24, stroke 8 and no padding: hueTop 54, hue center 58, alphaTop
        // 126, alpha center 130.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = widthSize;
        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(574, widthSize);
        }

        int measuredHeight = heightSize;
        if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(188, heightSize);
        }

        minX = getPaddingLeft();
        if (fixedWidth != 0) {
            maxX = minX + fixedWidth;
        } else {
            maxX = measuredWidth - getPaddingRight();
        }
        hueTop = (heightSize - thumbRadius * 5) / 2 + thumbRadius - barStroke / 2 + getPaddingTop();
        alphaTop = hueTop + alphaBarHeight - getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);

        init();
    }

    /**
     * 返回两个指示器的 x 坐标
     *
     * @return int array: [hueX, alphaX]
     */
    public int[] getPosition() {
        // A new array is returned on each call.
        return new int[]{hueX, alphaX};
    }

    /**
     * 渐变六色
     */
    private final static int[] gradientColors = {
            Color.RED,
            Color.MAGENTA,
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.YELLOW,
            Color.RED
    };
}
