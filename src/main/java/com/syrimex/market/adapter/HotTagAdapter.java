/*
 * Feeds MedalInfo entries to a tag cloud, turning each entry into a centered TextView that carries
 * the entry as its view tag. A tap logs the click twice, once as a tag-click counter and once as a
 * metric event, and then opens GeneSearchActivity for that tag. The list is held by reference and
 * may be null, and both the count and the view lookup treat null as empty.
 */
package com.syrimex.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.activity.GeneSearchActivity;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.MedalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签云适配器
 */
public final class HotTagAdapter extends com.moxun.tagcloudlib.view.TagsAdapter {
	/**
	 * The constructor replaces this default, possibly with null, which is why every read checks
	 * for null.
	 */
	private List<MedalInfo> tags = new ArrayList<>();

	Activity activity;
	
	public HotTagAdapter(Activity activity, List<MedalInfo> tags) {
		this.tags = tags;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public View getView(final Context context, int index) {
		// An index past the end, or a null entry, yields no view instead of an exception.
		final MedalInfo hotTag = tags != null && tags.size() > index ? tags.get(index) : null;
		if (hotTag == null) {
			return null;
		}

		TextView textView = new TextView(context);
		textView.setText(hotTag.name);
		textView.setGravity(Gravity.CENTER);
		textView.setTag(hotTag);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the entry back from the tapped view's tag instead of using the captured
				// variable.
				MedalInfo hotTag = (MedalInfo) v.getTag();
				if (hotTag != null) {
					Context context = v.getContext();

					long tagId = hotTag.id;

					// The counter takes an int, so the id is narrowed here; the metric event below
					// gets tagId unnarrowed.
					PageEventBuilder.addTagClick((int) tagId);

					((LogEvent) StatFactory.createMetricEvent().build("hot_tag", tagId, null, AccountManager.getUserName(context))).submit(context);
					GeneSearchActivity.launch(activity, hotTag.id, hotTag.name, "hot_tag");
				}
			}
		});

		return textView;
	}

	/**
	 * The cast holds because getView creates only TextViews.
	 */
	@Override
	public void onThemeColorChanged(View tagView, int color) {
		((TextView) tagView).setTextColor(color);
	}

	/**
	 * Popularity rises with position and ignores the tag itself: index 0 gives 0 and index 4 gives
	 * 28.
	 */
	@Override
	public int getPopularity(int index) {
		return index * 7;
	}
}
