/*
 * Shows a two-page pager of game shortcut fragments over a background of the device wallpaper
 * dimmed by a translucent black layer, or just the translucent color when no wallpaper drawable is
 * returned. onCreate sizes the pager and the padding from the screen, attaches the adapter, and
 * keeps a circle indicator in step with the pager through a page-change listener. A click on the
 * content layout finishes the activity. updateLeftMargin re-applies the stored margin once after
 * setup and again after every page selection.
 */
package com.syrimex.market.activity;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.R;
import com.syrimex.market.fragment.GameShortcutFragment;
import com.syrimex.market.fragment.GameShortcutGodFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.view.CircleIndicator;
import com.syrimex.market.view.ViewPagerCompat;

import me.evdanor.adapter.FragmentArrayPagerAdapter;

@PageHistoryDisabled
public class GameShortcutActivity extends BaseActivity {
	/**
	 * Pager width and page gap are both derived from margin below.
	 */
	private ViewPagerCompat viewPager;
	CircleIndicator indicator;
	/**
	 * Read from the gameShortcutMargin dimension in onCreate; updateLeftMargin reuses it later, so
	 * it must be set before the first call.
	 */
	private int margin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shortcut_game);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_shortcut_view);
		viewPager = (ViewPagerCompat) findViewById(R.id.viewpager_shortcut_content);

		// Index 0 is drawn first, so the black tint sits over the wallpaper.
		Drawable[] layers = new Drawable[2];
		Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
		if (wallpaperDrawable != null) {
			layers[0] = wallpaperDrawable;
			layers[1] = new ColorDrawable(getResources().getColor(R.color.translucence_black));
			//noinspection deprecation
			contentLayout.setBackgroundDrawable(new LayerDrawable(layers));
		} else {
			//noinspection deprecation
			contentLayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucence_black)));
		}
		// The cast happens before the integer halving: a 1920px-tall screen gives 1920 × 0.15 =
		// 288, then 288 / 2 = 144px top and bottom, so the padding together takes 15% of the
		// height.
		int padding = (int) (getResources().getDisplayMetrics().heightPixels * 0.15f) / 2;
		contentLayout.setPadding(0, padding, 0, padding);

		margin = (int) getResources().getDimension(R.dimen.gameShortcutMargin);
		ViewGroup.MarginLayoutParams viewPagerLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
		// A 1080px-wide screen with a 24px margin gives a 1032px pager, and the same value is used
		// as the gap between pages.
		viewPagerLayoutParams.width = ScreenUtils.getScreenWidth(getBaseContext()) - (margin * 2);
		viewPager.setLayoutParams(viewPagerLayoutParams);

		viewPager.setPageMargin(margin);
		indicator = (CircleIndicator) findViewById(R.id.indicator_shortcut_view);

		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				indicator.setSelectedIndicator(position);
				updateLeftMargin();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Page order is fixed here, and the indicator count is read from the adapter so the two
		// stay equal.
		viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{new GameShortcutFragment(), new GameShortcutGodFragment()}));
		indicator.setIndicatorCount(viewPager.getAdapter().getCount());
		indicator.setSelectedIndicator(viewPager.getCurrentItem());

		// A limit equal to the page count keeps every page's fragment alive while swiping.
		viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
		updateLeftMargin();
	}

	/**
	 * Fetches the current params, sets only leftMargin and hands them back, so width and the other
	 * margins stay as they were.
	 */
	final void updateLeftMargin() {
		ViewGroup.MarginLayoutParams viewPagerLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
		viewPagerLayoutParams.leftMargin = margin;
		viewPager.setLayoutParams(viewPagerLayoutParams);
	}
}
