/*
 * Shows one page-by-page list of books from one of three sources, chosen by the from_page launch
 * value. onCreate reads list_id, list_name and from_page, and loadList sends the first request.
 * ListCallback builds the adapter from that first page and records the next start offset in
 * nextPage. When the list scrolls to its end, the adapter's load-more item calls onLoadMore, which
 * sends the same kind of request from nextPage. RecommendCallback appends that page and advances
 * the offset. Item and download taps open app details and log events tagged with the source.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.BookItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryBookListRequest;
import com.syrimex.market.net.request.FeatureAppListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;
import me.evdanor.adapter.OnListLoadMoreListener;

import java.util.Collection;

@PageName(value = "BooksList")
public class BookListActivity extends BaseActivity2 implements
		BookItemFactory.BookItemListener, OnListLoadMoreListener {
	private int listId;
	private String listName;
	private String fromPage;

	/**
	 * Start offset for the next page, first set by ListCallback and advanced by each
	 * RecommendCallback.
	 */
	private int nextPage;

	private HintView hintView;
	private me.evdanor.adapter.ItemListAdapter adapter;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		boolean chk = true;
		// A VIEW launch reads only list_id (0 if unparsable) and from_page; list_name is left
		// unset there.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String query = uri.getEncodedQuery();
				if (query == null || query.trim().length() == 0) {
					chk = false;
				} else {
					listId = NumberParser.parseInt(
							uri.getQueryParameter("list_id"), 0);
					fromPage = uri.getQueryParameter("from_page");
				}
			} else {
				chk = false;
			}
		} else {
			// Without extras the fallbacks are -1 for the id and "" for name and source; a missing
			// "list_id" key yields 0.
			Bundle extras = getIntent().getExtras();
			listId = extras != null ? extras
					.getInt("list_id", 0) : -1;
			listName = extras != null ? extras
					.getString("list_name") : "";
			fromPage = extras != null ? extras
					.getString("from_page") : "";
		}

		if (!chk) {
			finish();
			return;
		}

		setTitle(listName);

		setContentView(R.layout.activity_list_dark);

		hintView = (HintView) findViewById(R.id.hint_darkListActivity_hint);
		listView = (ListView) findViewById(R.id.list_darkListActivity_content);
		// Pull-to-refresh is turned off; retrying goes through the hint view instead.
		findViewById(R.id.refresh_darkListActivity).setEnabled(false);

		loadList();
	}

	@Override
	public final void onToolbarAttached(SimpleToolbar toolbar) {
		super.onToolbarAttached(toolbar);
		toolbar.addMenuItem(new DownloadMenu(this));
	}

	private void loadList() {

		// Any from_page other than the three handled values sends no request and shows no loading
		// hint. Only "book_cat" passes showHeader true.
		if (fromPage != null && fromPage.equalsIgnoreCase("book_free")) {
			hintView.newLoadingBuilder().show();
			new FeatureAppListRequest(getBaseContext(),
					603,
					new ListCallback(false)).commitFor(this);
		} else if (fromPage != null && fromPage.equalsIgnoreCase("book_cat")) {

			hintView.newLoadingBuilder().show();
			new CategoryBookListRequest(getBaseContext(), listId,
					new ListCallback(true)).commitFor(this);
		} else if (fromPage != null && fromPage.equalsIgnoreCase("feature")) {

			hintView.newLoadingBuilder().show();
			new FeatureAppListRequest(getBaseContext(),
					602,
					new ListCallback(false)).commitFor(this);
		}
	}

	@Override
	public final void onLoadMore(me.evdanor.adapter.ItemListAdapter historyAdapter) {

		// Follows the same dispatch as loadList so each page comes from the first page's source.
		// The two request types name their start field differently, indexStart and startIndex.
		if (fromPage != null && fromPage.equalsIgnoreCase("book_free")) {
			ShowListRequest request = new FeatureAppListRequest(getBaseContext(),
					603,
					new RecommendCallback());
			request.indexStart = nextPage;
			request.commitFor(this);
		} else if (fromPage != null && fromPage.equalsIgnoreCase("book_cat")) {
			SelroVanListRequest request = new CategoryBookListRequest(getBaseContext(), listId,
					new RecommendCallback());
			request.startIndex = nextPage;
			request.commitFor(this);
		} else if (fromPage != null && fromPage.equalsIgnoreCase("feature")) {
			ShowListRequest request = new FeatureAppListRequest(getBaseContext(),
					602,
					new RecommendCallback());
			request.indexStart = nextPage;
			request.commitFor(this);
		}

	}

	@Override
	public final void scrollToTop() {
		ScrollToTopHelper.scrollListToTop(this.listView);
	}

	@Override
	public final void onDownloadClick(AppInfo appInfo, int position) {
		if (fromPage != null && fromPage.equalsIgnoreCase("book_free")) {
			// Positions above 500 are logged as 501, so 750 logs "501" and 42 logs "42".
			int Position = position > 500 ? 501 : position;
			StatFactory
					.createEventBuilderWithParam("book_free_download",
							"list_item_position", String.valueOf(Position))
					.send(getBaseContext());
		} else if (fromPage != null && fromPage.equalsIgnoreCase("book_cat")) {
			StatFactory
					.createEventBuilderWithParam("book_itemdetail_download",
							"category_name", appInfo.categoryName)
					.send(getBaseContext());
		}
	}

	@Override
	public final void onItemClick(AppInfo appInfo, int position) {
		// Records the click and opens the detail page before any source-specific logging, so every
		// tap opens details whatever from_page is.
		PageEventBuilder.addAppClick(appInfo.id, appInfo.category, position);
		startActivity(AppDetailActivity.createIntent(BookListActivity.this,
				appInfo.id, appInfo.category));
        if (fromPage != null && fromPage.equalsIgnoreCase("book_free")) {
			int Position = position > 500 ? 501 : position;
			StatFactory
					.createEventBuilderWithParam("book_free_click",
							"list_item_position", String.valueOf(Position))
					.send(BookListActivity.this);
		} else if (fromPage != null && fromPage.equalsIgnoreCase("book_cat")) {

			StatFactory
					.createEventBuilderWithParam("book_itemdetail_click",
							"category_name", appInfo.categoryName)
					.send(getBaseContext());
		}

		// Sent for every source, unlike the per-source events above.
		StatFactory.createFilterEvent("listClick")
				.setPageInfo(new PageInfo("")).setTag("")
				.setPosition(position).setAppId(appInfo.id)
				.submit(getApplicationContext());
	}

	final class ListCallback extends ResponseListener {

		/**
		 * Passed to BookItemFactory; true only for category lists.
		 */
		private boolean showHeader;

		public ListCallback(boolean showHeader) {
			this.showHeader = showHeader;
		}

		@Override
		public final void onSuccess(Object obj) {
			AppListResponse bookListResponse = (AppListResponse) obj;
			// A null response or one without data shows the empty hint, and no adapter is created.
			if (null != bookListResponse && bookListResponse.hasData()) {
				adapter = new me.evdanor.adapter.ItemListAdapter(bookListResponse.list);
				adapter.addFactory(new BookItemFactory(BookListActivity.this,
						showHeader));
				adapter.setLoadMoreFactory(new LoadMoreItemFactory(BookListActivity.this));
				// When the first page is already the last, the load-more item is marked as ended.
				adapter.setLoadMoreEnd(bookListResponse.isEnd());

				// Passes 0 as the current offset because this is the first page.
				nextPage = bookListResponse.getNextStart(0);
				listView.setAdapter(adapter);
				hintView.hide(false);

				StatFactory.createErrorEvent("appListRecommend")
						.setRange(0, bookListResponse.list.size())
						.setApps(bookListResponse.list)
						.submit(getBaseContext());
			} else {
				hintView.newEmptyBuilder(getString(R.string.hint_bookList_empty)).show();
			}

		}

		@Override
		public final void onError(RequestError error) {
			error.bindHintView(hintView, new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					loadList();
				}
			});
		}
	}

	final class RecommendCallback extends ResponseListener {

		@Override
		public final void onSuccess(Object obj) {
			AppListResponse bookListResponse = (AppListResponse) obj;
			// RecommendCallback is only created from onLoadMore, which the load-more item of the
			// adapter built in ListCallback triggers, so adapter is set by then.
			if (null != bookListResponse) {
				adapter.addAll((Collection) bookListResponse.list);
				// The offset before advancing is the start of the logged range. For example, start =
				// 20 with 20 items logs range (20, 20).
				int start = nextPage;
				nextPage = bookListResponse.getNextStart(nextPage);
				if (bookListResponse.list != null) {
					StatFactory.createErrorEvent("appListRecommend")
							.setRange(start, bookListResponse.list.size())
							.setApps(bookListResponse.list)
							.submit(getBaseContext());
				}
			}
			// A null response also ends loading, so no further pages are requested after a missing
			// reply.
			adapter.setLoadMoreEnd(bookListResponse == null || bookListResponse.isEnd());
		}

		@Override
		public final void onError(RequestError error) {
			// Marks the load-more item as failed and keeps nextPage unchanged, so a retry asks for
			// the same offset.
			adapter.loadMoreFailed();
			error.showMessage(getBaseContext());
		}
	}
}
