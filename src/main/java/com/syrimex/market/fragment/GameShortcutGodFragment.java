/*
 * Shows one featured app at a time from a fetched list, with banner, icon, title, size, date,
 * description and a download button. A "change" button steps to the next entry and a "more" button
 * opens GodWorksActivity. loadData chains two requests. The first resolves a parent id for
 * shortcutId, and the second fetches up to 10 show items under that parent id and fills
 * shortcutList with their apps. isViewReady turns true once shortcutList holds at least one app,
 * and showData starts the display at index 0. Empty results and errors are reported through
 * hintView, and the error retry calls endExternalProcess.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.GodWorksActivity;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.request.ShortcutGodParentIdRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.DrawableCenterTextView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.ShortcutDownloadButton;
import com.syrimex.market.widget.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@PageName(value = "ShortcutGameGod")
public class GameShortcutGodFragment extends SelroVanFragment implements View.OnClickListener {

	/**
	 * Covers the content with loading, empty and error states; showItem hides it once an app has
	 * been bound.
	 */
	HintView hintView;

	private ShortcutDownloadButton downloadButton;
	private SelroVanImageView bannerImage;
	private SelroVanImageView appIcon;
	private TextView appNameText, titleText, sizeText, dateText, descText;
	private ImageView downloadImage;
	private DrawableCenterTextView changeButton, moreButton;

	/**
	 * Stays null until the first list response with items arrives, and is then replaced with a new
	 * list.
	 */
	ArrayList<AppInfo> shortcutList;
	/**
	 * Only ever incremented, never reduced to the list size; showItem does the wrap-around, so the
	 * raw value can go past the list length.
	 */
	private int currentIndex = 0;
	/**
	 * Fixed id sent to the parent-id request, to the show-list request and to GodWorksActivity.
	 */
	private int shortcutId = 11037;
	/**
	 * Holds 0 until the parent-id request succeeds with a non-null value; the "more" button passes
	 * whatever value is current.
	 */
	private int parentId;

	@Override
	public void onClick(View view) {
		// Pre-increment means the first click after showData moves from index 0 to index 1; the
		// loading hint shown here is hidden again at the end of showItem.
		if(view == changeButton){
			hintView.newLoadingBuilder().show();

			StatFactory.createEvent("change").send(getHostActivity());
			showItem(++currentIndex);
		}else if(view == moreButton){ // 游戏大神作品展示
			// Passes the same "feature" key, shortcutId and parentId that loadData used, so the
			// opened screen lists works from the same source.
			GodWorksActivity.start12(getHostActivity(), "feature", shortcutId, parentId);
			StatFactory.createEvent("more").send(getHostActivity());
		}
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
	
	@Override
	public void onViewCreated(View containerView, Bundle bundle) {
		bannerImage = (SelroVanImageView) findChildView(R.id.image_shortcut_god_banner);
		appIcon = (SelroVanImageView) findChildView(R.id.iv_shortcut_god_app_icon);
		downloadImage = (ImageView) findChildView(R.id.iv_shortcut_god_download);
		appNameText = (TextView) findChildView(R.id.text_shortcut_god_appName);
		titleText = (TextView) findChildView(R.id.text_shortcut_god_title);
		sizeText =  (TextView) findChildView(R.id.text_shortcut_god_app_size);
		dateText =  (TextView) findChildView(R.id.tv_shortcut_god_date);
		descText = (TextView) findChildView(R.id.text_shortcut_god_desc);
		changeButton = (DrawableCenterTextView) findChildView(R.id.tv_shortcut_god_change);
		moreButton = (DrawableCenterTextView) findChildView(R.id.tv_shortcut_god_more);
		hintView = (HintView) this.findChildView(R.id.hint_shortcut_god_hint);

		// The download glyph is a font icon drawn in the skin's primary colour at 19dp; the change
		// and more buttons below get 14dp glyphs in the title text colour.
		TextDrawable downloadDrawable = new FontDrawable(downloadImage.getContext(), FontDrawable.Icon.GAME_SHORTCUT_DOWNLOAD)
				.setTextColor(SkinManager.getInstance(downloadImage.getContext()).getPrimaryColor());
		downloadDrawable.setTextSizeDp(19f);
		downloadImage.setImageDrawable(downloadDrawable);
		downloadButton = (ShortcutDownloadButton) findChildView(R.id.downloadButton_shortcut_god_download);
		TextDrawable changeDrawable = new FontDrawable(getHostActivity(), FontDrawable.Icon.GAME_SHORTCUT_GOD_CHANGE)
				.setTextColor(getResources().getColor(R.color.text_title));
		changeDrawable.setTextSizeDp(14f);
		changeButton.setCompoundDrawablesWithIntrinsicBounds(changeDrawable, null, null, null);
		TextDrawable moreDrawable = new FontDrawable(getHostActivity(), FontDrawable.Icon.GAME_SHORTCUT_GOD_MORE)
				.setTextColor(getResources().getColor(R.color.text_title));
		moreDrawable.setTextSizeDp(14f);
		moreButton.setCompoundDrawablesWithIntrinsicBounds(moreDrawable, null, null, null);

		// 为banner图预先设定尺寸
		int screenWidth = ScreenUtils.getScreenWidth(getHostActivity());
		// Banner width is the screen width minus 29dp, and its height is 0.48828125 of that width;
		// for a 1080px screen where 29dp is 87px, the width is 993 and the height is (int) 484.86
		// = 484.
		int imageWidth = screenWidth - DensityUtil.dpToPx(getHostActivity(), 29);
		ViewGroup.LayoutParams layoutParams2 = bannerImage.getLayoutParams();
		layoutParams2.width = imageWidth;
		layoutParams2.height = (int) (imageWidth * 0.48828125f);
		bannerImage.setLayoutParams(layoutParams2);

		changeButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		// The loading hint stays up until showItem or an empty or error state replaces it.
		hintView.newLoadingBuilder().show();

		// Tapping the download button hides the download glyph at once and logs the event with the
		// "shortcut_god" recommand parameter.
		downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
			@Override
			public void onDownloadClick(View v, String tag, int position) {
				downloadImage.setVisibility(View.GONE);
				StatFactory.createEventBuilder("game_shortcut_download").addParam("recommand", "shortcut_god").send(getHostActivity());
			}
		});
	}

	@Override
	public boolean isViewReady() {
		// A null list and an empty list both count as not ready.
		return (shortcutList != null) && (shortcutList.size() > 0);
	}
	
	@Override
	public void showData() {
		showItem(0);
	}
	
	private void showItem(int index) {
		// 在前10个条目中循环显示，且不超出列表长度
		int count = Math.min(10, shortcutList.size());
		if (index >= count) {
			index = index % count;
		}
		AppInfo app = shortcutList.get(index);

		downloadButton.setApp(app);
		appNameText.setText(app.packageName);
		updateDownloadState(app);
		appIcon.loadImage(app.iconUrl, 7701);
		// The banner falls back to the icon URL when bannerUrl is null or empty, and both loads
		// use the same image type.
		if(!TextUtils.isEmpty(app.bannerUrl)){
			bannerImage.loadImage(app.bannerUrl, 8805);
		}else {
			bannerImage.loadImage(app.iconUrl, 8805);
		}
		titleText.setText(app.title);
		// When the app is selected the size line is hidden instead of being set.
		if (app.isSelected) {
			sizeText.setVisibility(View.GONE);
		}else {
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(app.formatSize(sizeText.getContext()));
		}
		// createTime is read as epoch milliseconds and formatted in the device's default time
		// zone; a value that is not a decimal long makes Long.parseLong throw
		// NumberFormatException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(Long.parseLong(app.createTime));
        dateText.setText(date);
		descText.setText(app.obbUrl);
		hintView.hide(false);
	}
	
	/**
	 * The download glyph is visible only for states that fall through to the default branch; every
	 * download or install state listed here hides it.
	 */
	private void updateDownloadState(AppInfo app) {
		PackageState packageState = DownloadManager2.getInstance(downloadImage.getContext()).getPackageState(app);
		switch (packageState) {
		case INSTALL_DOWNLOADING: // 正在下载
			downloadImage.setVisibility(View.GONE);
			break;
		case INSTALL_DOWNLOAD_PAUSED: // 暂停下载
			downloadImage.setVisibility(View.GONE);
			break;
		case INSTALL_DOWNLOAD_INSTALLING: // 等待安装
			downloadImage.setVisibility(View.GONE);
			break;
		case INSTALL_DOWNLOAD_INSTALLING_REAL: // 正在安装
            downloadImage.setVisibility(View.GONE);
			break;
		case INSTALL_DOWNLOAD_FAILED: // 下载失败
			downloadImage.setVisibility(View.GONE);
			break;
		case INSTALL_DOWNLOAD_SUCCESS: // 下载成功
            downloadImage.setVisibility(View.GONE);
			break;
		case INSTALLED: // 已安装
			downloadImage.setVisibility(View.GONE);
			break;
		default:
			downloadImage.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void loadData() {
        // The show-list request is only built inside this success callback, so the parent id is
        // always set before the list is asked for.
        new ShortcutGodParentIdRequest(getHostActivity(), shortcutId, new ResponseListener<Integer>() {
			@Override
			public void onSuccess(Integer pid) {
				// A null parent id shows the empty hint, and no list request is made.
				if (pid!=null) {
					parentId = pid;
					ShowListRequest showListRequest = new NormalShowListRequest(getHostActivity(), "feature", shortcutId, new ResponseListener<AppListResponse>() {
						@Override
						public void onSuccess(AppListResponse appListResponse) {
							// A null or empty items list shows the same empty hint as a missing
							// parent id.
							if (appListResponse.items!=null && appListResponse.items.size()>0) {
								int length = appListResponse.items.size();
								shortcutList = new ArrayList<AppInfo>();
				
								for (int i = 0; i < length; i++) {
									// Each item is cast to ShowItem, so an item of any other type
									// throws ClassCastException.
									ShowItem item = (ShowItem) appListResponse.items.get(i);
									AppInfo app = item.app;
									shortcutList.add(app);
								}
								
								beginExternalProcess();
							}else {
								hintView.newEmptyBuilder(getString(R.string.hint_shortcutGod_empty)).show();
							}
						}
						@Override
						public void onError(RequestError error) {
							// On a list error the hint shows the error, and its retry click calls
							// endExternalProcess.
							error.bindHintView(hintView, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									endExternalProcess();
								}
							});
						}
					}).setParentId(parentId);
					// Asks for 10 items, the same cap that showItem applies when it cycles.
					showListRequest.size = 10;
					showListRequest.commitFor(GameShortcutGodFragment.this);
				} else {
					hintView.newEmptyBuilder(getString(R.string.hint_shortcutGod_empty)).show();
				}
			}
			
			@Override
			public void onError(RequestError error) {
				// On a parent-id error the hint shows the error, and its retry click calls
				// endExternalProcess, the same as a list error.
				error.bindHintView(hintView, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						endExternalProcess();
					}
				});
			}
		}).commitFor(this);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_shortcut_god;
	}

	@Override
	public void scrollToTop() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
