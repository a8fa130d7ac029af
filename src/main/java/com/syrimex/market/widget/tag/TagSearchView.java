/*
 * Draws the tag board and turns touches into selections. createTag and the callback's bindings
 * fill the current tag's children. refresh puts the current tag at the centre of the area above
 * the labels, sets its children evenly on a ring, and lines up the selected tags other than the
 * current one along the bottom. onDraw paints that state shifted by the pan offset. A touch is a
 * tap unless it moves past the touch slop, in which case it pans; a tap goes to onTagClick, which
 * changes the current tag or the selection, calls refresh and then reports to the callback.
 */
package com.syrimex.market.widget.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The gene search board. The current tag sits in the middle with its related tags on a ring
 * around it, joined by lines. Tapping a related tag selects it: it becomes the current tag, the
 * callback searches with all selected tags (mask 0) and binds the new related tags. Tapping the
 * current tag asks for other related tags (onTagTapped). Selected tags line up as labels along
 * the base line at the bottom; tapping one there deselects it (mask 1). Dragging pans the board.
 */
public class TagSearchView extends View {

    /**
     * Receives taps: onTagTappedAt with mask 0 when a tag is selected and mask 1 when a label is
     * deselected, and onTagTapped when the current tag is tapped, after its children have been
     * dropped.
     */
    public interface LogicalCallback {
        void onTagTappedAt(TagElement tag, int clickMask);

        void onTagTapped(TagElement tag);
    }

    /**
     * Gap in pixels between the labels and above the base line.
     */
    public static float tagSpacing = 24f;

    /**
     * The tags laid out by the last refresh: the current tag first, then its children in ring
     * order; drawing and hit testing both read it.
     */
    public final List<TagElement> tags = new ArrayList<>();
    /**
     * Pairs of tags joined by a line: {from, to}.
     */
    public final List<TagElement[]> lines = new ArrayList<>();
    /**
     * Selected tags in selection order, the current one included; refresh, findTag and onDraw skip
     * the current one, which sits at the centre instead.
     */
    private final List<TagElement> clickedTags = new ArrayList<>();
    public TagElement rootTag;
    public TagElement selectedTag;
    public TagElement touchedTag;
    public float translateX;
    public float translateY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Radius of every circle in pixels, which is also the hit radius and the unit for ring and
     * label spacing.
     */
    public float tagRadius;
    public int listTop;
    public float baseLineY;
    /**
     * Read only by refresh: when boundsChanged is set and this top is positive, that top becomes
     * the bottom of the ring area.
     */
    public final RectF labelBounds = new RectF();
    public boolean boundsChanged;

    private LogicalCallback callback;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public TagSearchView(Context context) {
        this(context, null);
    }

    public TagSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 28 dp; at density 3 this is 84 px, the figure used in the examples below.
        tagRadius = DensityUtil.dpToPx(context, 28);
        // How far a finger may move before a touch counts as a drag instead of a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 12));
    }

    public void setLogicalCallback(LogicalCallback callback) {
        this.callback = callback;
    }

    /**
     * Index 0 makes the tag the root and current tag; any other index adds it to the current tag's
     * related tags.
     */
    public void createTag(Tag tag, int index) {
        // A null root also takes this branch, so the first tag becomes the root whatever its
        // index; starting over clears the board and every selection.
        if (index == 0 || rootTag == null) {
            TagElement element = new TagElement(this, tag, null);
            rootTag = element;
            selectedTag = element;
            tags.clear();
            clickedTags.clear();
            tags.add(element);
        } else {
            // Bound children stay hidden until the element gets a ready property, which posts a
            // refresh.
            selectedTag.bindTag(tag);
        }
    }

    /**
     * Selects the root tag and asks the callback for its apps and related tags.
     */
    public void startBuild() {
        if (rootTag == null) {
            return;
        }
        // The check keeps repeated startBuild calls from listing the root twice.
        if (!clickedTags.contains(rootTag)) {
            rootTag.clicked = true;
            clickedTags.add(rootTag);
        }
        if (callback != null) {
            callback.onTagTappedAt(rootTag, 0);
        }
    }

    public List<TagElement> getClickedTags() {
        // A copy, so callers can't change the selection behind the view.
        return new ArrayList<>(clickedTags);
    }

    /**
     * Number of tags on the board.
     */
    public int getTagSize() {
        // Counts what the last refresh laid out, not children bound since then.
        return tags.size();
    }

    /**
     * Lays the board out again; reset also drops the pan offset.
     */
    public void refresh(boolean reset) {
        if (reset) {
            translateX = 0;
            translateY = 0;
        }
        // Everything is rebuilt from selectedTag and clickedTags, so earlier positions and lines
        // are dropped.
        tags.clear();
        lines.clear();
        if (selectedTag != null) {
            float centerX = getWidth() / 2f;
            float top = 0;
            // Without label bounds, three radii are kept free at the bottom for the label row: at
            // 1920 px tall with an 84 px radius the area ends at 1668 and the centre falls at 834.
            float bottom = boundsChanged && labelBounds.top > 0 ? labelBounds.top : getHeight() - 3 * tagRadius;
            float centerY = (top + bottom) / 2f;
            selectedTag.x = centerX;
            selectedTag.y = centerY;
            tags.add(selectedTag);
            // Copied under the children lock because bindTag may add from another thread while
            // this loop runs.
            List<TagElement> children = selectedTag.childrenCopy();
            // At least 2.5 radii, so the ring clears the centre circle; with a width of 1080, an
            // area 1668 tall and a radius of 84, half of 1080 is 540, minus 100.8 gives 439.2.
            float ring = Math.max(tagRadius * 2.5f, Math.min(getWidth(), bottom - top) / 2f - tagRadius * 1.2f);
            for (int i = 0; i < children.size(); i++) {
                TagElement child = children.get(i);
                // Angles start at minus 90 degrees, so child 0 sits straight above the centre and
                // the rest follow clockwise at equal steps; four children land above, right, below
                // and left.
                double angle = 2 * Math.PI * i / children.size() - Math.PI / 2;
                child.x = centerX + (float) (ring * Math.cos(angle));
                child.y = centerY + (float) (ring * Math.sin(angle));
                tags.add(child);
                lines.add(new TagElement[]{selectedTag, child});
            }
        }
        // labels of the selected tags along the base line
        float labelY = baseLineY > 0 ? baseLineY + tagRadius : getHeight() - tagRadius * 1.5f;
        // The first label's centre is one spacing plus a radius in, 24 + 84 = 108, and each next
        // one is 2·84 + 24 = 192 px further right.
        float labelX = tagSpacing + tagRadius;
        for (TagElement clicked : clickedTags) {
            if (clicked == selectedTag) {
                continue;
            }
            // The pan offset is subtracted because onDraw adds it back, which holds the labels at
            // these screen spots as of this refresh; a later drag moves them with the board until
            // the next refresh.
            clicked.x = labelX - translateX;
            clicked.y = labelY - translateY;
            labelX += tagRadius * 2 + tagSpacing;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout depends on width and height, so it is redone whenever the size changes.
        refresh(false);
    }

    private TagElement findTag(float x, float y) {
        // Touch points are in view coordinates; taking off the pan offset brings them into the
        // board coordinates that the tags' x and y use.
        float boardX = x - translateX;
        float boardY = y - translateY;
        // Labels are tested before the ring, so a label lying over a ring tag takes the tap.
        for (TagElement clicked : clickedTags) {
            if (clicked != selectedTag && hit(clicked, boardX, boardY)) {
                return clicked;
            }
        }
        for (TagElement element : tags) {
            if (hit(element, boardX, boardY)) {
                return element;
            }
        }
        return null;
    }

    private boolean hit(TagElement element, float x, float y) {
        float dx = element.x - x;
        float dy = element.y - y;
        // Compares squared distances to avoid a square root; a point exactly on the edge counts as
        // a hit.
        return dx * dx + dy * dy <= tagRadius * tagRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchX = downX;
                lastTouchY = downY;
                dragging = false;
                // Remembered so that ACTION_UP can click it and drawTag can highlight it while the
                // finger is down; it is null when the touch starts on empty board.
                touchedTag = findTag(downX, downY);
                // Returning true claims the gesture, so the later MOVE and UP events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved past the slop from the down point, the touch stays a
                // drag for the rest of the gesture and can no longer click a tag.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    touchedTag = null;
                }
                if (dragging) {
                    // The pan adds the change since the last event, not since the down point, so
                    // each move is counted once.
                    translateX += event.getX() - lastTouchX;
                    translateY += event.getY() - lastTouchY;
                    invalidate();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is not tested again, so lifting off the tag without having
                // dragged still clicks it.
                if (!dragging && touchedTag != null) {
                    onTagClick(touchedTag);
                }
                touchedTag = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedTag = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTagClick(TagElement element) {
        // For the current tag, the children are dropped and a refresh posted before the callback
        // asks for others, so the ring stays empty while they load.
        if (element == selectedTag) {
            selectedTag.recycle();
            if (callback != null) {
                callback.onTagTapped(selectedTag);
            }
            return;
        }
        // Only selected tags carry clicked, and the current one was handled above, so this is a
        // label from the base line.
        if (element.clicked) {
            // a label on the base line: deselect it
            element.clicked = false;
            // Deselecting leaves the current tag as it is; mask 1 tells the callback which tag
            // left the search.
            clickedTags.remove(element);
            refresh(false);
            if (callback != null) {
                callback.onTagTappedAt(element, 1);
            }
            return;
        }
        // A ring tag joins the selection and becomes the centre; its own ring stays empty until
        // the callback binds its related tags and marks them ready.
        element.clicked = true;
        clickedTags.add(element);
        selectedTag = element;
        refresh(false);
        if (callback != null) {
            callback.onTagTappedAt(element, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The skin's colour is read on every draw, so a skin change shows at the next redraw.
        int primaryColor = SkinManager.getSkin(getContext()).getPrimaryColor();
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scaleX, scaleY);
        // Lines are drawn first, so the circles cover their ends.
        for (TagElement[] line : lines) {
            canvas.drawLine(line[0].x, line[0].y, line[1].x, line[1].y, linePaint);
        }
        for (TagElement element : tags) {
            drawTag(canvas, element, primaryColor);
        }
        // Labels are drawn last, over the ring; the current tag is skipped because it is already
        // in tags.
        for (TagElement clicked : clickedTags) {
            if (clicked != selectedTag) {
                drawTag(canvas, clicked, primaryColor);
            }
        }
        canvas.restore();
    }

    private void drawTag(Canvas canvas, TagElement element, int primaryColor) {
        // Selected tags and the tag under a pressed finger share the primary colour.
        boolean highlighted = element.clicked || element == touchedTag;
        circlePaint.setColor(highlighted ? primaryColor : 0xFFEEEEEE);
        canvas.drawCircle(element.x, element.y, tagRadius, circlePaint);
        textPaint.setColor(highlighted ? Color.WHITE : 0xFF333333);
        String name = element.getName() != null ? element.getName() : "";
        // Ascent is negative, so this centres the text on y: with an ascent of −30 and a descent
        // of 8, the baseline goes 11 px below the centre.
        float textY = element.y - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(name, element.x, textY, textPaint);
    }
}
