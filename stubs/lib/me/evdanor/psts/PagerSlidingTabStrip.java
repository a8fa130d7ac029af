/*
 * In this stub, setViewPager registers a page listener that records the scroll position and offset
 * for drawing and forwards each page event to the listener set by setOnPageChangeListener.
 * setViewPager and setTabViewFactory both call rebuild, which does nothing until a factory is set.
 * Once one is, rebuild has the factory add tab views to the container, gives each child a click
 * listener and selects the pager's current page. dispatchDraw places the sliding block under the
 * current tab and moves its center toward the next tab by the scroll offset.
 */
package me.evdanor.psts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for the tab strip library's PagerSlidingTabStrip (me.evdanor.psts): a horizontally
 * scrolling row of tab views built by a tab view factory, following a ViewPager: the current tab is
 * selected, a sliding block is drawn under it, a click on a tab selects its page and a click on the
 * current tab counts as a double click. Written from this project's callers.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabContainer;
    private ViewPager viewPager;
    private TabViewFactory tabViewFactory;
    private ViewPager.OnPageChangeListener pageListener;
    private OnClickTabListener clickTabListener;
    private OnDoubleClickTabListener doubleClickTabListener;
    private Drawable slidingBlock;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        currentPosition = pager.getCurrentItem();
        rebuild();
    }

    public void setTabViewFactory(TabViewFactory factory) {
        tabViewFactory = factory;
        rebuild();
    }

    /** Builds the tab views again through the factory. */
    private void rebuild() {
        if (tabViewFactory == null) {
            return;
        }
        int selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        tabViewFactory.addTabs(tabContainer, selected);
        for (int index = 0; index < tabContainer.getChildCount(); index++) {
            final int position = index;
            tabContainer.getChildAt(index).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickTabListener != null) {
                        clickTabListener.onClickTab(position);
                    }
                    if (viewPager != null && viewPager.getCurrentItem() == position) {
                        if (doubleClickTabListener != null) {
                            doubleClickTabListener.onDoubleClickTab();
                        }
                    } else if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
        }
        select(selected);
    }

    private void select(int position) {
        currentPosition = position;
        currentOffset = 0;
        for (int index = 0; index < tabContainer.getChildCount(); index++) {
            tabContainer.getChildAt(index).setSelected(index == position);
        }
        View tab = getTabView(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    public int getTabCount() {
        return tabContainer.getChildCount();
    }

    /** The tab view at index, or null. */
    public View getTabView(int index) {
        return index >= 0 && index < tabContainer.getChildCount() ? tabContainer.getChildAt(index) : null;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        clickTabListener = listener;
    }

    public void setOnDoubleClickTabListener(OnDoubleClickTabListener listener) {
        doubleClickTabListener = listener;
    }

    public void setSlidingBlockDrawable(Drawable drawable) {
        slidingBlock = drawable;
        invalidate();
    }

    public Drawable getSlidingBlockDrawable() {
        return slidingBlock;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getTabView(currentPosition);
        if (slidingBlock == null || tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = getTabView(currentPosition + 1);
        if (next != null && currentOffset > 0) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * currentOffset;
        }
        int width = slidingBlock.getIntrinsicWidth() > 0 ? slidingBlock.getIntrinsicWidth() : tab.getWidth();
        int height = slidingBlock.getIntrinsicHeight() > 0 ? slidingBlock.getIntrinsicHeight() : 4;
        int left = (int) (center - width / 2f);
        int bottom = getHeight() - getPaddingBottom();
        slidingBlock.setBounds(left, bottom - height, left + width, bottom);
        slidingBlock.draw(canvas);
    }

    /** Told of each tab click. */
    public interface OnClickTabListener {
        void onClickTab(int position);
    }

    /** Told when the current tab is clicked again. */
    public interface OnDoubleClickTabListener {
        void onDoubleClickTab();
    }

    /** Builds the tab views into the container. */
    public interface TabViewFactory {
        void addTabs(ViewGroup tabContainer, int selectedPosition);
    }
}
