/*
 * Submits the search bar's query on click, then ignores clicks for 500 ms through the static flag
 * it shares with SearchBarView, so one lock covers every instance.
 */
package com.syrimex.market.widget;

import android.os.Handler;
import android.view.View;

public final class DebouncedClickListener implements View.OnClickListener {
	final SearchBarView searchBar;

	public DebouncedClickListener(SearchBarView view) {
		this.searchBar = view;
	}

	@Override
	public final void onClick(View v) {
		if (SearchBarView.clickEnabled) {
			SearchBarView.clickEnabled = false;
			this.searchBar.submitQuery();
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					SearchBarView.clickEnabled = true;
				}
			}, 500);
		}
	}
}
