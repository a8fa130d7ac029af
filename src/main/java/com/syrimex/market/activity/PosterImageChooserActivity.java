/*
 * Loads an app's snapshot images by app id and shows them in a two-column grid so the user can
 * pick one, with a footer tile that opens a local image picker instead. onCreate rejects a missing
 * id, adjusts the layout for the status bar and toolbar, then calls loadAppDetail, which shows a
 * loading hint and sends the request. On success an adapter is built from the snapshot URLs; on
 * error the hint view offers a retry that calls loadAppDetail again. Either a picked snapshot URL
 * or a path returned by the picker is handed back to the caller under "RETURN_STRING_IMAGE_URI"
 * with RESULT_OK, and the activity finishes.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.PosterImagePickerItemFactory;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppDetailByIdRequest;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.widget.HintView;

import me.evdanor.adapter.ItemRecyclerAdapter;

@PageName(value = "PosterImageChooser")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
public class PosterImageChooserActivity extends BaseActivity2 {
    /**
     * Request code used by the footer tile's startActivityForResult, and matched in
     * onActivityResult to recognise the picker's reply.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 2101;

    RecyclerView recyclerView;
    HintView hintView;
    private int appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, and any non-positive id finishes the activity before a layout
        // is set or a request is made.
        appId = getIntent().getIntExtra("PARAM_REQUIRED_INT_APP_ID", -1);
        if (appId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_recycler);

        //noinspection ConstantConditions
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.layout_recyclerActivity_root);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_recyclerActivity);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_recyclerActivity_content);
        hintView = (HintView) findViewById(R.id.hint_recyclerActivity_hint);

        // 根布局允许顶进状态栏
        int statusBarHeight = skinHelper.getStatusBarHeight();
        // Adds the status bar height to the existing top padding, so a top padding of 0 with a 24
        // px status bar becomes 24 px.
        rootLayout.setPadding(
                rootLayout.getPaddingLeft(),
                rootLayout.getPaddingTop() + statusBarHeight,
                rootLayout.getPaddingRight(),
                rootLayout.getPaddingBottom()
        );

        // 下拉刷新控件补充一个 Toolbar 的高度
        int toolbarHeight = (int) getResources().getDimension(R.dimen.stb_toolbar_height);
        ViewGroup.MarginLayoutParams refreshLayoutParams =
                (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        // The top margin is replaced by the toolbar height, not added to any margin the layout
        // already declares.
        refreshLayoutParams.topMargin = toolbarHeight;
        refreshLayout.setLayoutParams(refreshLayoutParams);

        // 根布局背景设为黑色
        rootLayout.setBackgroundColor(Color.BLACK);

        // 禁用下拉刷新
        refreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));

        int itemMargin = (int) getResources().getDimension(R.dimen.poserImageChooserItem_margin);
        // The item margin is added on all four sides on top of the existing padding. With
        // clip-to-padding turned off below, items scroll through the padded area instead of being
        // cut off at its edge.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft() + itemMargin,
                recyclerView.getPaddingTop() + itemMargin,
                recyclerView.getPaddingRight() + itemMargin,
                recyclerView.getPaddingBottom() + itemMargin
        );
        recyclerView.setClipToPadding(false);

        setTitle(R.string.title_commentPosterImageChooser);

        loadAppDetail();
    }

    /**
     * Also used as the retry action from the error hint. Each call shows the loading hint again
     * and sends a new request bound to this activity through commitFor.
     */
    final void loadAppDetail() {
        hintView.newLoadingBuilder().show();
        new AppDetailByIdRequest(getBaseContext(), appId,
                new ResponseListener() {
                    @Override
                    public final void onSuccess(Object result) {
                        AppInfo appInfo = (AppInfo) result;
                        // A null result becomes a null URL array for ItemRecyclerAdapter.
                        String[] snapshotUrls = appInfo != null ? appInfo.snapshotUrls : null;
                        ItemRecyclerAdapter adapter = new ItemRecyclerAdapter(snapshotUrls);
                        // Each snapshot URL becomes a tile. Picking one returns that URL to the
                        // caller and closes the chooser.
                        adapter.addItemFactory(new PosterImagePickerItemFactory(false, new PosterImagePickerItemFactory.PosterImagePickerListener() {
                            @Override
                            public final void onImagePicked(String value) {
                                Intent data = new Intent();
                                data.putExtra("RETURN_STRING_IMAGE_URI", value);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }));
                        // The footer tile, built with the flag set to true, logs a click event and
                        // opens ImagePickerActivity. This activity stays open until
                        // onActivityResult receives the picker's reply.
                        adapter.addFooterItem(new PosterImagePickerItemFactory(true, new PosterImagePickerItemFactory.PosterImagePickerListener() {
                            @Override
                            public final void onImagePicked(String value) {
                                LogEvent logEvent = StatFactory.createEvent("ModifyImageClickGoPhotoAlbum");
                                logEvent.lookup("AppCommentPoster").put("ModifyImage", "ClickGoPhotoAlbum").send(getBaseContext());

                                Intent intent = ImagePickerActivity.newIntent(getBaseContext());
                                startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER);
                            }
                        }));
                        recyclerView.setAdapter(adapter);
                        // The loading hint is hidden only after the adapter is attached.
                        hintView.hide(false);
                    }

                    @Override
                    public final void onError(RequestError error) {
                        // Binds the error state to the hint view, and a click retries the whole
                        // load.
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                loadAppDetail();
                            }
                        });
                    }
                }
        ).commitFor(this);
    }


    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollRecyclerToTop(recyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is forwarded, so cancelling the picker leaves this
        // chooser open. The local path is returned under the same key as a snapshot URL, so the
        // caller receives both through one extra.
        if (requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH");
            Intent returnData = new Intent();
            returnData.putExtra("RETURN_STRING_IMAGE_URI", imagePath);
            setResult(RESULT_OK, returnData);
            finish();
        }
    }
}
