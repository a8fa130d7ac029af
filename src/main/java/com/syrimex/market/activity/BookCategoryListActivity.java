/*
 * Shows book categories as titled grid sections and opens a book list for the tapped category.
 * onCreate reads the launch parameters, then pins the request to a fixed list id and type and
 * calls loadCategories. Its success callback splits each category name at the first dash into a
 * group title and a display name, and gathers the groups in booksByCategory. For each group it
 * then adds a header and a NestedGridView with its own adapter to content. The three per-group
 * arrays share one index, which onConfigurationChanged walks to reset column counts, and taps come
 * back through onCategoryClick.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.BookCategoryItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppCategory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.OldCategoryListRequest;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestedGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@PageName(value = "BooksCategory")
public class BookCategoryListActivity extends BaseActivity2 implements
		BookCategoryItemFactory.BookCategoryListener {
	private LinearLayout content;
	/**
	 * Parallel to categoryGrids and categoryHeaders: slot i of each belongs to the same group, in
	 * booksByCategory's key order.
	 */
	private me.evdanor.adapter.ItemListAdapter[] categoryAdapters;
	private NestedGridView[] categoryGrids;
	private LinearLayout[] categoryHeaders;

	private int listId;
	private String listType;
	private String fromPage;

	private HintView hintView;

	private List<AppCategory> categories;
	/**
	 * Group title (text before the first dash) mapped to its categories, whose names have already
	 * lost that prefix.
	 */
	private HashMap<String, List<AppCategory>> booksByCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Stays true for non-VIEW launches; a VIEW launch with no data or an empty query clears
		// it, and the activity finishes before any layout is set.
		boolean chk = true;
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String query = uri.getEncodedQuery();
				if (query == null || query.trim().length() == 0) {
					chk = false;
				} else {

					listId = NumberParser.parseInt(uri.getQueryParameter("list_id"), 0);
					listType = uri.getQueryParameter("list_type");

					fromPage = uri.getQueryParameter("from_page");

				}
			} else {
				chk = false;
			}
		} else {
			// Without extras the fallbacks are "" and -1; with extras but no "list_id" key, getInt
			// yields 0.
			Bundle extras = getIntent().getExtras();
			listType = extras != null ? extras
					.getString("list_type") : "";
			listId = extras != null ? extras.getInt("list_id")
					: -1;

			fromPage = extras != null ? extras.getString("from_page")
					: "";

		}

		if (!chk) {
			finish();
			return;
		}

		setTitle(R.string.title_bookCategory);
		setContentView(R.layout.activity_book_category_list);

		content = (LinearLayout) findViewById(R.id.linear_bookCategoryList_content);
		hintView = (HintView) findViewById(R.id.hint_bookCategoryList_hint);

		categoryAdapters = null;

		categories = null;
		booksByCategory = new HashMap<>();

		// the category list is always requested with these fixed values
		listId = 60;
		listType = "category";

		loadCategories();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				startActivity(new Intent(this, SearchActivity.class));
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Uses 5 columns when the screen is wider than tall and 3 otherwise, so a 1920x1080 rect gives
	 * 5 and 1080x1920 gives 3.
	 */
	private int getSpanCount() {
		Rect rect = ScreenUtils.getScreenRect(this);
		return rect.right > rect.bottom ? 5 : 3;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Grids exist only after a successful load; before that a rotation has nothing to resize.
		if (null != categoryGrids) {
			for (GridView gridView : categoryGrids) {
				me.evdanor.adapter.ItemListAdapter adapter = (me.evdanor.adapter.ItemListAdapter) gridView.getAdapter();
				if (null != adapter) {
					gridView.setNumColumns(getSpanCount());
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void loadCategories() {
		// The loading hint covers the content until onSuccess hides it or onError turns it into a
		// retry prompt.
		hintView.newLoadingBuilder().show();
		new OldCategoryListRequest(getBaseContext(), listType, listId,
				new ResponseListener() {

					@Override
					public void onSuccess(Object obj) {
						List<AppCategory> appCategories = (List<AppCategory>) obj;

						// A null or empty result shows the empty hint, and content is left as it
						// was.
						if (appCategories != null && appCategories.size() != 0) {
							categories = appCategories;

							// 将分类分组
							for (AppCategory appCategory : categories) {
								// With no dash the group title is the whole name, so "Poetry"
								// becomes its own group.
								int dashIndex = appCategory.name.indexOf('-');
								String categoryName = dashIndex >= 0 ? appCategory.name
										.substring(0,
												dashIndex) : appCategory.name;

								// Linear scan of the keys with the same outcome as containsKey on
								// the title.
								boolean exist = false;

								for (String title : booksByCategory.keySet()) {
									if (title.equals(categoryName)) {
										exist = true;
										break;
									}
								}

								// indexOf('-') + 1 is 0 when there is no dash, so the name is kept
								// whole; "Fiction-Romance" goes to group "Fiction" shown as
								// "Romance", and "Poetry" stays "Poetry".
								if (exist) {
									appCategory.name = appCategory.name
											.substring(appCategory.name
													.indexOf('-') + 1);
									booksByCategory.get(categoryName).add(
											appCategory);
								} else {
									List<AppCategory> appCategoryList = new ArrayList<>();
									appCategory.name = appCategory.name
											.substring(appCategory.name
													.indexOf('-') + 1);
									appCategoryList.add(appCategory);
									booksByCategory.put(categoryName,
											appCategoryList);
								}
							}

							// Sized after grouping so there is one slot per distinct title, not
							// per category.
							categoryAdapters = new me.evdanor.adapter.ItemListAdapter[booksByCategory
									.size()];
							categoryGrids = new NestedGridView[booksByCategory
									.size()];
							categoryHeaders = new LinearLayout[booksByCategory
									.size()];

							// 遍历分类
							for (int index = 0; index < booksByCategory.size(); index++) {

								// View的引入顺序决定了界面的展开顺序

								// 添加分类title
								LinearLayout headView = (LinearLayout) LayoutInflater
										.from(BookCategoryListActivity.this)
										.inflate(
												R.layout.list_header_category_top_title,
												content, false);
								((TextView) headView
										.findViewById(R.id.category_top_title))
										.setText(categoryNameAt(index));
								// Header and grid are added in turn, so each title sits directly
								// above its own grid.
								content.addView(headView);

								// 遍历分类添加适配器和列表
								me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(
										booksByCategory.get(categoryNameAt(index)));
								// Gives the factory this activity as its BookCategoryListener, so
								// item taps arrive at onCategoryClick.
								adapter.addFactory(new BookCategoryItemFactory(
										BookCategoryListActivity.this));

								NestedGridView gridView = new NestedGridView(
										BookCategoryListActivity.this);
								// Columns are set per grid at creation; later rotations are
								// handled by onConfigurationChanged.
								gridView.setNumColumns(getSpanCount());
								gridView.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								gridView.setAdapter(adapter);

								content.addView(gridView);

								// Stored at the same index used for the header and title, keeping
								// the three arrays aligned.
								categoryAdapters[index] = adapter;
								categoryHeaders[index] = headView;
								categoryGrids[index] = gridView;
							}

							content.setVisibility(View.VISIBLE);
							hintView.hide(false);
						} else {
							hintView.newEmptyBuilder(
									getString(R.string.hint_bookCategory_empty))
									.show();
						}
					}

					// Advances a fresh key iterator index + 1 times and returns the key it lands
					// on, so index 0 is the first key. The map is not modified during the loop, so
					// repeated calls with one index return the same title.
					private String categoryNameAt(int index) {

						String categoryName = null;

						Iterator<String> iterator = booksByCategory.keySet()
								.iterator();

						for (int i = 0; i <= index; i++)
							categoryName = iterator.next();
						return categoryName;
					}

					@Override
					public void onError(RequestError error) {
						// The hint's click handler calls loadCategories again, re-running the
						// whole request.
						error.bindHintView(hintView,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadCategories();
									}
								});
					}
				}).commitFor(this);
	}

	@Override
	public final void onCategoryClick(AppCategory appCategory) {
		// "book_cat" makes BookListActivity request this category's books with section headers.
		Intent intent = new Intent(this, BookListActivity.class);
		intent.putExtra("list_id", appCategory.categoryId);
		intent.putExtra("list_name", appCategory.name);

		intent.putExtra("from_page", "book_cat");
		startActivity(intent);

		// Logs the display name, which has already lost its group prefix.
		StatFactory
				.createEventBuilderWithParam("book_item_click", "category_name",
						appCategory.name).send(this);

	}

	@Override
	public final void scrollToTop() {
		// getScrollableView comes from BaseActivity2.
		ScrollToTopHelper.scrollListToTop(getScrollableView());
	}
}
