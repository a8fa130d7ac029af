/*
 * Drives a ViewPager that moves to the next page every four seconds on the main thread. It pauses
 * while the user touches the pager and skips turns while a hosting ListView has scrolled the
 * banner out of view. setViewPager binds the pager and installs a touch listener that toggles
 * stopPlay and startPlay. startPlay posts switchTask, which changes the page and reposts itself.
 * destroy unbinds everything and resets loop and forwardOnly, and setViewPager calls destroy
 * first, so forwardOnly has to be set after binding.
 */
package com.syrimex.market.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.AppInitializer;

/**
 * <p>自增轮换{@link android.support.v4.view.ViewPager}的播放控制类。
 * <p>如果ViewPager的Adapter的page数量不多于一个，轮换播放不被启动。
 * <p>轮换播放与ViewPager的触摸事件关联，如果ViewPager接收到了触摸事件，轮换播放会停止，当触摸结束时，轮换播放会继续执行。
 * <p>如果设置了用户触摸监听，用户触摸监听将在轮换播放对ViewPager的触摸事件进行处理之后被调用。
 */
public final class BannerPlayer {

	/**
	 * ViewPager的自动轮换切换时间。
	 */
	private static final long DELAY = 4 * 1000;

	/**
	 * 上一次切换检查时ViewPager是否处于可见位置。
	 */
	boolean wasListVisible;

	/**
	 * 当前是否正在轮换播放。
	 */
	boolean playing;

	/**
	 * 实际控制ViewPager进行自增轮换播放的Runnable方法体。
	 */
	Runnable switchTask = new Runnable() {

		@Override
		public final void run() {
			if (viewPager == null || viewPager.getAdapter() == null) {
				return;
			}
			// A pager with no Handler is no longer attached to a window, so the player unbinds
			// itself here instead of rescheduling.
			if (viewPager.getHandler() == null) {
				if (AppInitializer.debugFlag) {
					Logger.warn("Storefront", "BannerPlayer. executeSwitch - viewPager detached from window auto destroy");
				}
				destroy();
				return;
			}
			// The banner counts as hidden only when the list has more than one item and its first
			// visible position is past listAnchor; e.g. listAnchor 0 with first visible position 2
			// means hidden, so no page change happens.
			boolean invisible = listView != null
					&& listView.getAdapter() != null
					&& listView.getAdapter().getCount() > 1
					&& listView.getFirstVisiblePosition() > listAnchor;

			if (invisible) {
				if (wasListVisible) {
					wasListVisible = false;
					if (AppInitializer.debugFlag) {
						Logger.warn("Storefront", "BannerPlayer. executeSwitch - first visible item no viewPager");
					}
				}
			} else {
				wasListVisible = true;
				int currentItem = viewPager.getCurrentItem();
				int itemCount = viewPager.getAdapter().getCount();
				if (forwardOnly) {
					viewPager.setCurrentItem(currentItem + 1);
				} else {
					boolean isLast = false;
					boolean isFirst = false;
					int nextItem;
					// In loop mode the wrap comes one page early: with 6 pages, current page 4
					// goes to page 1. Without loop, the last page wraps to 0: with 5 pages,
					// current page 4 goes to 0.
					if (loop) {
						isFirst = currentItem == itemCount - 2;
					} else {
						isLast = currentItem == itemCount - 1;
					}
					if (isLast) {
						nextItem = 0;
					} else if (isFirst) {
						nextItem = 1;
					} else {
						nextItem = currentItem + 1;
					}
					viewPager.setCurrentItem(nextItem);
				}
			}
			// The task reposts even while the banner is hidden, so switching resumes by itself
			// once the list scrolls the banner back.
			handler.postDelayed(switchTask, DELAY);
		}
	};

	/**
	 * 用于发送或执行ViewPager的自动轮换切换任务。
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 需要进行自动轮换播放的ViewPager控件。
	 */
	ViewPager viewPager;

	/**
	 * {@link #listView}的首个可见项位置大于此值时，认为ViewPager已不可见，暂停切换。
	 */
	int listAnchor;

	/**
	 * 承载ViewPager的列表，用于判断ViewPager是否可见。
	 */
	ListView listView;

	/**
	 * 是否循环。
	 *
	 * <br>若值为true，切换到倒数第二页后跳回第1页。
	 */
	boolean loop;

	/**
	 * 为true时每次直接切换到下一页，不做首尾跳转。
	 */
	public boolean forwardOnly;

	/**
	 * {@link #viewPager}的用户触摸监听。
	 */
	View.OnTouchListener userTouchListener;

	/**
	 * 设置需要进行自动轮换播放的ViewPager控件。
	 *
	 * @param viewPager 需要进行自动轮换播放的{@link ViewPager}控件。
	 * @param loop 设置是否循环。
	 * @return ViewPager没有Adapter时返回false；否则返回true。
	 */
	public final boolean setViewPager(ViewPager viewPager, boolean loop) {
		if (AppInitializer.debugFlag) {
			Logger.warn("Storefront", "BannerPlayer. setViewPager");
		}
		// Unbinding first cancels any earlier pager's pending switch and gives that pager back its
		// user touch listener.
		destroy();
		if (viewPager != null) {
			if (viewPager.getAdapter() == null) {
				return false;
			}
			this.viewPager = viewPager;
			this.loop = loop;
			this.viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction() & MotionEvent.ACTION_MASK;
					// Down, move or any other action except up or cancel pauses playback; lifting
					// the finger restarts it with a fresh four-second delay.
					if (action == MotionEvent.ACTION_CANCEL
							|| action == MotionEvent.ACTION_UP) {
						if (!playing) {
							if (AppInitializer.debugFlag) {
								Logger.debug("Storefront", "BannerPlayer. viewPager:onTouch - start play");
							}
							startPlay();
						}
					} else {
						if (playing) {
							if (AppInitializer.debugFlag) {
								Logger.warn("Storefront", "BannerPlayer. viewPager:onTouch - stop play");
							}
							stopPlay();
						}
					}
					// The user listener runs after the pause or resume, and its result is what the
					// pager receives; with no user listener the event is not consumed.
					boolean result = false;
					if (userTouchListener != null) {
						result = userTouchListener.onTouch(v, event);
					}
					return result;
				}
			});
		}
		return true;
	}

	/**
	 * 设置承载ViewPager的列表。
	 *
	 * @param listView 指定的 {@link ListView}
	 * @param listAnchor 首个可见项位置超过此值时暂停切换。
	 */
	public final void setListView(ListView listView, int listAnchor) {
		this.listView = listView;
		this.listAnchor = listAnchor;
	}

	/**
	 * 开始轮换播放功能。
	 *
	 * @return 开始轮换播放成功时返回true；否则返回false。
	 */
	public final boolean startPlay() {
		// Starting fails with one page or while a cycle is already running, so this method never
		// queues a second switchTask.
		if (viewPager != null && viewPager.getAdapter().getCount() > 1 && !playing) {
			if (AppInitializer.debugFlag) {
				Logger.debug("Storefront", "BannerPlayer. startPlay - success");
			}
			playing = true;
			handler.postDelayed(switchTask, DELAY);
			return true;
		}
		if (AppInitializer.debugFlag) {
			Logger.debug("Storefront", "BannerPlayer. startPlay - failed");
		}
		return false;
	}

	/**
	 * 停止轮换播放功能。
	 * <p>调用{@link #setViewPager}、{@link #destroy}将自动停止轮换播放。
	 *
	 * @return 停止轮换成功返回true；否则返回false。
	 */
	public final boolean stopPlay() {
		if (viewPager != null && playing) {
			if (AppInitializer.debugFlag) {
				Logger.warn("Storefront", "BannerPlayer. stopPlay - success");
			}
			playing = false;
			handler.removeCallbacks(switchTask);
			return true;
		}
		if (AppInitializer.debugFlag) {
			Logger.warn("Storefront", "BannerPlayer. stopPlay - failed");
		}
		return false;
	}

	/**
	 * 摧毁轮换功能。
	 * <p>停止可能的自增轮换，解除内部对ViewPager与列表的绑定。
	 */
	public final void destroy() {
		if(AppInitializer.debugFlag){
			Logger.warn("Storefront", "destroy");
		}

		stopPlay();
		loop = false;
		forwardOnly = false;
		if (viewPager != null) {
			// Restoring userTouchListener replaces the internal wrapper, so the pager stops
			// calling back into this player.
			viewPager.setOnTouchListener(userTouchListener);
			viewPager = null;
		}
		if(listView != null){
			listView = null;
		}
	}
}
