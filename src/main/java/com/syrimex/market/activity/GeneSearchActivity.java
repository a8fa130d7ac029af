/*
 * Tag-based app search. It starts from one tag passed through the intent extras and shows it in a
 * TagSearchView. Each tap on a tag with click mask 0 sends an app-list request for all currently
 * clicked tags. The results fill four icon slots and a count on the "more" button. When more than
 * one app matches, related tags are fetched and bound as children of the tapped tag. Icon slots
 * open app details, the "more" button opens a full result list, and the select button swaps the
 * tag view for an AllGeneFragment and back. Tap count, last keyword and the in-flight request live
 * in fields shared by these callbacks, and each action submits metric events.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.AllGeneFragment;
import com.syrimex.market.fragment.GeneSearchAppListFragment;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryAppListRequest;
import com.syrimex.market.net.request.SixDegreesTagRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.StringHelper;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.ThreadPools.BackgroundExecutor;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.tag.Tag;
import com.syrimex.market.widget.tag.TagElement;
import com.syrimex.market.widget.tag.TagSearchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 标签搜索
 */
@PageName(value = "GenesSearch")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
public class GeneSearchActivity extends BaseActivity {

	/**
	 * The starting tag built from the intent extras; its tagId goes into every search report.
	 */
	public Tag tagData;

	public TagSearchView tagSearchView;
	/**
	 * Counts tag taps since the activity last stopped; onStop sets it back to zero.
	 */
	int clickCount;
	AllGeneFragment allGeneFragment;
	/**
	 * 用于记录从哪个页面进行基因搜索
	 */
	private String fromPage;
	FrameLayout allGeneContainer;
	private boolean geneMenuShown;
	static boolean debugMode;
	/**
	 * Parallel with appNameViews: slot i uses the icon at index i and the name at index i.
	 */
	SelroVanImageView[] appImageViews;
	TextView[] appNameViews;
	TextView moreButton;
	TagClickListener logicalCallback;
	TextView selectButton;
	View listStarter;
	int tagTop;
	/**
	 * Name of the most recently tapped tag; when set, it replaces the default title of the full
	 * result list.
	 */
	private String searchKeyword;
	/**
	 * At most one app-list request is kept; a new tap cancels the previous one first.
	 */
	private CategoryAppListRequest appListRequest;

	/**
	 * Fills the extras that onCreate reads back; catagory and description are written as null, so
	 * the starting Tag gets null for both.
	 */
	public static void launch(Activity activity, int tagId, String desc, String fromPage) {
		Intent intent = new Intent(activity, GeneSearchActivity.class);
		intent.putExtra("id", tagId);
		intent.putExtra("content", desc);
		intent.putExtra("catagory", (String) null);
		intent.putExtra("description", (String) null);
		intent.putExtra("from_page", fromPage);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_six_search);

		View root = findViewById(R.id.relative_tagSearchActivity_root);
		// Adds the status bar height to the top padding, so under the transparent skin the content
		// starts below the status bar.
		root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + skinHelper.getStatusBarHeight(),
				root.getPaddingRight(), root.getPaddingBottom());

		geneMenuShown = false;
		Intent intent = getIntent();
		// An intent without an id yields tag id 0.
		int id = intent.getIntExtra("id", 0);
		String description = intent.getStringExtra("description");
		String catagory = intent.getStringExtra("catagory");
		String content = intent.getStringExtra("content");

		// 记录当前页面来源
		fromPage = intent.getStringExtra("from_page");
		tagSearchView = (TagSearchView) findViewById(R.id.tagBallView1);
		tagData = new Tag(id, content, description, catagory);
		tagSearchView.createTag(tagData, 0);
		tagSearchView.refresh(true);
		logicalCallback = new TagClickListener(tagSearchView);
		tagSearchView.setLogicalCallback(logicalCallback);
		allGeneContainer = (FrameLayout) findViewById(R.id.con_all_tag_search);

		appImageViews = new SelroVanImageView[4];
		appImageViews[0] = (SelroVanImageView) findViewById(R.id.tag_app_item_1);
		appImageViews[1] = (SelroVanImageView) findViewById(R.id.tag_app_item_2);
		appImageViews[2] = (SelroVanImageView) findViewById(R.id.tag_app_item_3);
		appImageViews[3] = (SelroVanImageView) findViewById(R.id.tag_app_item_4);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Icon side = (screen width − 48dp) / 5, giving five equal squares across for four app
		// icons and the "more" button. For example, 1080px at density 3 gives (1080 − 144) / 5 =
		// 187px.
		width -= DensityUtil.dpToPx(getBaseContext(), 48);
		width /= 5;

		for (SelroVanImageView imageView : appImageViews) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			imageView.setLayoutParams(layoutParams);

			imageView.setImageType(7701);
		}

		appNameViews = new TextView[4];
		appNameViews[0] = (TextView) findViewById(R.id.tx_tag_app_1);
		appNameViews[1] = (TextView) findViewById(R.id.tx_tag_app_2);
		appNameViews[2] = (TextView) findViewById(R.id.tx_tag_app_3);
		appNameViews[3] = (TextView) findViewById(R.id.tx_tag_app_4);

		// Slots stay hidden and empty until a search returns.
		resetAppViews();
		listStarter = findViewById(R.id.tx_list_starter);

		// Posted with zero delay, so the rectangle is read after onCreate returns instead of
		// before the first layout.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.postDelayed(new Runnable() {
					@Override
					public void run() {

						Rect mActivityRect = new Rect();
						listStarter.getGlobalVisibleRect(mActivityRect);

						tagTop = mActivityRect.top;
						TagSearchView searchView = tagSearchView;
						int top = tagTop;
						int right = mActivityRect.right;
						// Recalculate the label area only when the list start position has moved
						if (searchView.listTop != top) {
							searchView.listTop = top;
							float bottom = top;
							// The baseline is lifted one tag diameter plus the spacing above the
							// list start. With top 1200, radius 40 and spacing 16: baseLineY =
							// 1200 − 80 − 16 = 1104, and labelBounds runs from 1104 − 16 − 40 =
							// 1048 to 1200.
							searchView.baseLineY = bottom - searchView.tagRadius * 2.0f - TagSearchView.tagSpacing;
							searchView.labelBounds.set(0.0f,
									searchView.baseLineY - TagSearchView.tagSpacing - searchView.tagRadius, right, bottom);
							searchView.boundsChanged = true;
							searchView.refresh(false);
						}

					}
				}, 0);

		for (SelroVanImageView imageView : appImageViews) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value each clicked TagElement returns from getWidth is taken as its id
					// for the report.
					Collection<TagElement> ballSelected = tagSearchView.getClickedTags();
					int size = ballSelected.size();
					int[] selectedBallIds = new int[size];
					StringBuilder labelIds = new StringBuilder();
					if (size > 0) {
						int index = 0;
						for (TagElement ball : ballSelected) {
							int witdh = ball.getWidth();
							labelIds.append(",");
							labelIds.append(witdh);
							selectedBallIds[index++] = witdh;
						}
						if (labelIds.length() > 0) {
							labelIds.deleteCharAt(0);
						}
					}

					// The view tag is the AppInfo bound when results arrive; reset slots hold
					// null, so clicks on them do nothing.
					Object tag = v.getTag();
					if (tag != null && tag instanceof AppInfo) {
						AppInfo app = (AppInfo) tag;

						PageEventBuilder.addAppClick(app.id, app.category, -1);
						startActivity(AppDetailActivity.createIntent(GeneSearchActivity.this, app.id,
								app.category));
						StatFactory.createEventBuilderWithParam("gene_about_click", "list_app_click", "to_detail")
								.send(getBaseContext());
						reportSearch("to_detail", selectedBallIds, app.packageName);

					}

				}
			});
		}
		moreButton = (TextView) findViewById(R.id.tag_app_item_more);
		ViewGroup.LayoutParams layoutParams = moreButton.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		moreButton.setLayoutParams(layoutParams);

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> selectedBallIds = new ArrayList<Integer>();
				List<TagElement> ballSelected = tagSearchView.getClickedTags();
				int size = ballSelected.size();
				// With no clicked tags a default message dialog is shown; the list launch and the
				// report below run in either case.
				if (size == 0) {
					MessageDialog.showDefault(GeneSearchActivity.this);
				} else {
					for (TagElement ball : ballSelected) {
						selectedBallIds.add(ball.getWidth());
					}
				}
				// Falls back to the generic result title when no tag has been tapped yet.
				String title = getString(R.string.text_geneSearch_search_result);
				if (searchKeyword != null) {
					title = searchKeyword;
				}
				startActivity(FragmentContainerActivity.createIntentWithDownloadIcon(GeneSearchActivity.this,
						title, GeneSearchAppListFragment.newInstance(selectedBallIds, "comment")));
				StatFactory.createEventBuilderWithParam("gene_about_click", "list_app_click", "to_list")
						.send(getBaseContext());
				// Copies the boxed ids into an int array for reportSearch; with no clicked tags
				// this gives an empty array.
				int[] selectedBallIds2 = new int[size];
				for (int i = 0; i < size; i++) {
					selectedBallIds2[i] = selectedBallIds.get(i).intValue();
				}
				reportSearch("to_list", selectedBallIds2, "");

			}
		});

		ImageView actionButton = (ImageView) findViewById(R.id.action_bt);
		actionButton.setImageDrawable(SkinDrawables.createToolbarIcon(
				getBaseContext(), FontDrawable.Icon.BACK));

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final View hintView = findViewById(R.id.con_tag_search_hint);
		// -1 means the preference was never written. The "already known" button stores 1 so later
		// launches skip the hint, while tapping the hint itself hides it for this time only.
		int haveKnown = PrefsHelper.getInt2(getBaseContext(), "sys_variable", "tag_search_hint_on", -1);
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintView.setVisibility(View.GONE);
			}
		});

		if (haveKnown != -1) {
			hintView.setVisibility(View.GONE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			Button knownButton = (Button) findViewById(R.id.bt_already_known);
			knownButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hintView.setVisibility(View.GONE);
					PrefsHelper.putInt(getBaseContext(), "sys_variable", "tag_search_hint_on", 1);
				}
			});
		}

		selectButton = (TextView) findViewById(R.id.select_bt);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatFactory.createMetricEvent().createSession().submit(GeneSearchActivity.this);
				FragmentManager fragmentManager = getSupportFragmentManager();

				// The first press shows the gene menu and hides the tag view; the next press
				// restores the tag view through showTagSearch.
				if (!geneMenuShown) {

					allGeneContainer.setVisibility(View.VISIBLE);
					tagSearchView.setVisibility(View.GONE);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					// Any earlier fragment tagged "dialog" is removed in the same transaction
					// before a fresh AllGeneFragment is added, so only one is kept in the
					// container.
					Fragment prev = fragmentManager.findFragmentByTag("dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					selectButton.setText(R.string.text_geneSearch_hide_menu);

					allGeneFragment = new AllGeneFragment();
					ft.add(R.id.con_all_tag_search, allGeneFragment, "dialog").commit();
					geneMenuShown = true;
					StatFactory.createEventBuilderWithParam("gene_about_click", "rechoose_gene_click", "show")
							.send(getBaseContext());
				} else {
					showTagSearch();
					StatFactory.createEventBuilderWithParam("gene_about_click", "rechoose_gene_click", "hide")
							.send(getBaseContext());


				}

			}
		});

		// Started last, after the callback and all slot views are wired.
		tagSearchView.startBuild();
	}

	/**
	 * Adds the tap count, the current tag count, the originating page and the starting tag id to
	 * the caller's values. The user name is left null once the activity is finishing.
	 */
	protected final void reportSearch(String viewOperateType, int[] selectedBallIds, String selectApp) {
		LogEvent builder = StatFactory.createMetricEvent().
				geneSearch(selectedBallIds, selectApp, clickCount, tagSearchView.getTagSize(), viewOperateType, fromPage, tagData.tagId
						, isFinishing() ? null : AccountManager.getUserName(GeneSearchActivity.this));
		builder.submit(this.getBaseContext());
	}


	@Override
	public void onStop() {
		super.onStop();
		clickCount = 0;
	}

	/**
	 * Joins ids with commas and drops the leading comma: tags 3, 7, 12 give "3,7,12". An empty
	 * collection gives "".
	 */
	public final void logSelection(Collection<TagElement> selectedBalls, Collection<AppInfo> appList) {
		int size = selectedBalls.size();
		StringBuilder labelIds = new StringBuilder();
		if (size > 0) {
			for (TagElement ball : selectedBalls) {
				labelIds.append(",");
				labelIds.append(ball.getWidth());
			}
			if (labelIds.length() > 0) {
				labelIds.deleteCharAt(0);
			}
		}

		StringBuilder appIds = new StringBuilder();
		if (appList.size() > 0) {
			for (AppInfo app : appList) {
				appIds.append(",");
				appIds.append(app.id);
			}
			if (appIds.length() > 0) {
				appIds.deleteCharAt(0);
			}
		}

		StatFactory.createMetricEvent()
				.geneSelection(labelIds.toString(), appIds.toString())
				.submit(this);
	}

	/**
	 * INVISIBLE keeps each slot's space in the layout; the cleared tag makes later icon clicks
	 * ignore the slot.
	 */
	public final void resetAppViews() {
		for (SelroVanImageView appView : appImageViews) {
			appView.setVisibility(View.INVISIBLE);
			appView.setTag(null);
		}

		for (TextView nameView : appNameViews) {
			nameView.setText("");
		}
	}


	/**
	 * Clearing geneMenuShown makes the next select press open the menu again.
	 */
	public final void showTagSearch() {
		tagSearchView.setVisibility(View.VISIBLE);
		allGeneContainer.setVisibility(View.GONE);
		selectButton.setText(R.string.text_geneSearch_reSelect_gene);
		geneMenuShown = false;
	}

	/**
	 * Receives tap events from the TagSearchView it was built with and drives searching and
	 * reporting for the activity.
	 */
	public final class TagClickListener implements TagSearchView.LogicalCallback {
		private final TagSearchView tagSearchView;

		public TagClickListener(TagSearchView tagSearchView) {

			this.tagSearchView = tagSearchView;
		}

		@Override
		public final void onTagTappedAt(final TagElement ball, int clickMask) {
			Collection<TagElement> selectedTags = tagSearchView.getClickedTags();

			// "?" stands in the count until a response replaces it; on a request error it stays.
			showSearchCount("?");
			final GeneSearchActivity activity = GeneSearchActivity.this;

			PageEventBuilder.addTagClick(ball.getWidth());

			int size = selectedTags.size();
			StringBuilder labelIds = new StringBuilder();
			if (size > 0) {
				for (TagElement tag : selectedTags) {
					labelIds.append(",");
					labelIds.append(tag.getWidth());
				}
				if (labelIds.length() > 0) {
					labelIds.deleteCharAt(0);
				}
			}
			StatFactory.createMetricEvent()

					.geneTagClick(labelIds.toString(), ball.getWidth())
					.submit(activity);

			// Every tap updates the keyword and clickCount, but only click mask 0 starts a search.
			searchKeyword = ball.getName();

			if (clickMask == 0) {
				// The debug branch binds seven generated tags after a two-second sleep on a
				// background thread, instead of sending a request.
				if (debugMode) {
					Runnable r = new Runnable() {
						@Override
						public void run() {

							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							int size = 7;
							for (int i = 0; i < size; i++) {
								ball.bindTag(new Tag(i + 1, "test" + System.currentTimeMillis(), "test sdfas", "神马"));
							}
							ball.putProperty("item_data_state", "ready");
						}
					};
					BackgroundExecutor.getExecutor().submit(r);
				} else {

					int size2 = selectedTags.size();
					int[] selectedBallIds = new int[size2];
					int j = 0;
					if (size2 > 0) {
						for (TagElement tag : selectedTags) {
							selectedBallIds[j++] = tag.getWidth();
						}
					}

					if (appListRequest != null) {
						appListRequest.cancel();
						appListRequest = null;
					}

					appListRequest = new CategoryAppListRequest(GeneSearchActivity.this.getBaseContext(), selectedBallIds, null, new ResponseListener() {
						@Override
						public void onSuccess(Object response) {
							AppListResponse appListResponse = (AppListResponse) response;
							try {
								int total = 0;
								ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
								// A null response or list leaves an empty list and a total of 0,
								// which leads to the empty-result branch below.
								if (appListResponse != null && appListResponse.list != null) {
									appList = appListResponse.list;
									total = appListResponse.getTotal();
								}
								final List<TagElement> selectedTags = GeneSearchActivity.this.tagSearchView.getClickedTags();
								showSearchCount(String.valueOf(total));

								int i = 0;
								for (AppInfo app : appList) {
									if (i >= 4) {
										break;
									}

									appImageViews[i].setVisibility(View.VISIBLE);
									appImageViews[i].displayImage(app.iconUrl);
									appImageViews[i].setTag(app);

									String title = app.name;
									// Names shorter than five characters are shown whole; others
									// become their first five characters plus "...": "Maps" stays
									// as it is, "Calendar" shows "Calen...".
									if (title.length() < 5) {
										appNameViews[i].setText(title);
									} else {
										appNameViews[i].setText(title.substring(0, 5) + "...");
									}

									i++;
								}
								// When fewer than four apps come back, the remaining slots are
								// hidden and cleared.
								for (; i < 4; i++) {
									appImageViews[i].setVisibility(View.INVISIBLE);
									appImageViews[i].setTag(null);
									appNameViews[i].setText("");
								}
								logSelection(selectedTags, appList);

								// With more than one matching app, related tags are requested for
								// the same ids. Returned tags become children of the tapped tag;
								// an empty result marks it children_built. Both paths set
								// item_data_state to ready.
								if (total > 1) {
									new SixDegreesTagRequest(GeneSearchActivity.this.getBaseContext(), selectedBallIds, new int[0], new ResponseListener() {

										@Override
										public void onSuccess(Object response) {
											List<Tag> tags = (List<Tag>) response;
											if (tags != null && tags.size() > 0) {
												for (Tag tag : tags) {
													ball.bindTag(tag);
												}
											} else {
												ball.putProperty("children_built", "true");
											}
											ball.putProperty("item_data_state", "ready");
										}

										@Override
										public void onError(RequestError error) {
											ball.layout();

											ToastUtils.show(GeneSearchActivity.this.getBaseContext(), R.string.toast_geneSearch_search_failure);
										}
									}).commitFor(GeneSearchActivity.this);

								} else {
									// A total of 0 or 1 recycles the tapped tag, marks it ready
									// and built, and shows the empty-result toast.
									ball.recycle();
									ball.putProperty("item_data_state", "ready");
									ToastUtils.show(GeneSearchActivity.this.getBaseContext(), R.string.toast_geneSearch_search_empty);
									ball.putProperty("children_built", "true");
								}
							} catch (Exception e) {
								e.printStackTrace();

								final List<TagElement> ballSelected = GeneSearchActivity.this.tagSearchView.getClickedTags();

								// Any exception while handling the response shows a count of 0.
								showSearchCount("0");
							}
						}

						@Override
						public void onError(RequestError error) {
							// A failed request clears the slots, lays out the tapped tag again and
							// shows the failure toast.
							resetAppViews();
							ball.layout();

							ToastUtils.show(GeneSearchActivity.this.getBaseContext(), R.string.toast_geneSearch_search_failure);
						}
					});
					// Asks for five apps per page, while only the first four fill the slots.
					appListRequest.pageSize = 5;
					appListRequest.commitFor(GeneSearchActivity.this);
				}
			}
			clickCount++;

		}

		@Override
		public final void onTagTapped(TagElement ball) {
			if (debugMode) {
				Runnable r = new Runnable() {
					@Override
					public void run() {

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						int size = 6;
						for (int i = 0; i < size; i++) {
							ball.bindTag(new Tag(i + 9, "opt" + System.currentTimeMillis(), "test sdfas", "神马"));
						}
						ball.putProperty("new_data_ready", "ready");
					}
				};
				BackgroundExecutor.getExecutor().submit(r);
			} else {
				// Outside debug mode this only marks the tag and logs a "change" event.
				ball.putProperty("new_data_ready", "ready");
				StatFactory.createEventBuilderWithParam("gene_about_click", "have_a_change_click", "change")
						.send(tagSearchView.getContext());
			}

		}
	}

	public final void showSearchCount(String count) {
		// Count and label are joined as HTML, with the count large above a small label, e.g.
		// "<big>12</big><br/><small>…</small>", and rendered through Html.fromHtml.
		String current = StringHelper.concat("<big>", count, "</big>", "<br/><small>",
				getString(R.string.text_geneSearch_search_count), "</small>");
		moreButton.setText(Html.fromHtml(current));
	}

}
