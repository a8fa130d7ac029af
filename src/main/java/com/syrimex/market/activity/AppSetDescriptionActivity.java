/*
 * Read-only page that shows an app set's name, creation date and description, and gives the set's
 * owner an edit action. createIntent stores the set and an ownership flag in the intent, and
 * onCreate finishes at once when no set arrives. The edit menu opens AppSetInfoEditActivity with
 * request code 1, and a successful edit result is passed straight through to this page's caller
 * before the page closes.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.NestedGridView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@PageName(value = "appSetDescription")
public class AppSetDescriptionActivity extends BaseActivity2 {
    private AppSet appSet;

    private ScrollView scrollView;
    private TextView nameView;
    private TextView createTimeView;
    private TextView descriptionView;

    private TextView favoriteCountView;
    private NestedGridView favoritePersonGrid;

    /**
     * Defaults to false, so an intent without "need_edit" never gets the edit menu.
     */
    private boolean needEdit = false;

    /**
     * 启动查看看应用集合简介的页面
     */
    public static Intent createIntent(Context context, AppSet appSet) {
        Intent intent = new Intent(context, AppSetDescriptionActivity.class);
        intent.putExtra("appset", appSet);
        // Ownership is computed once at launch by AppSet.isOwnedBy and is not checked again on
        // this page.
        intent.putExtra("need_edit", AppSet.isOwnedBy(context, appSet));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            appSet = (AppSet) intent.getSerializableExtra("appset");
            needEdit = intent.getBooleanExtra("need_edit", false);
        }
        // A missing intent and a missing "appset" extra both end here, before setContentView is
        // called.
        if (!(appSet != null)) {
            finish();
            return;
        }

        setContentView(R.layout.fragment_appset_description);
        setTitle(R.string.title_appSetInfo_Description);

        scrollView = (ScrollView) findViewById(R.id.scrollview_appsetDescription_main);
        nameView = (TextView) findViewById(R.id.textview_appsetDescription_name);
        createTimeView = (TextView) findViewById(R.id.textview_appsetDescription_createTime);
        descriptionView = (TextView) findViewById(R.id.textview_appsetDescription_description);
        favoriteCountView = (TextView) findViewById(R.id.textview_appsetDescription_favoriteCount);
        favoritePersonGrid = (NestedGridView) findViewById(R.id.NestedGridView_appsetDescription_favoritePerson);
        {
            // 隐藏收藏数和收藏人
            favoriteCountView.setVisibility(View.GONE);
            favoritePersonGrid.setVisibility(View.GONE);
        }

        // Column count is (screen width − 50dp) / 50dp with integer division. For example, a 1080
        // px screen where dpToPx(50) gives 150 yields (1080 − 150) / 150 = 6 columns.
        favoritePersonGrid.setNumColumns((ScreenUtils.getScreenWidth(this) - DensityUtil.dpToPx(this, 50)) / DensityUtil.dpToPx(this, 50));
        nameView.setText(appSet.name);
        // 将创建时间由long转换为日期字符串
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // createTime is given to Date as milliseconds since the epoch. The fixed US locale keeps
        // the yyyy-MM-dd output the same whatever the device language is.
        createTimeView.setText(simpleDateFormat.format(new Date(appSet.createTime)));
        // A null or empty description shows the placeholder string instead of a blank line.
        descriptionView.setText(TextUtils.isEmpty(appSet.description) ? getString(R.string.text_appSetInfo_no_description) : appSet.description);
    }

    /**
     * The owner edits the set's name and description; the edited set goes back to the detail page
     * under "appset".
     */
    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        if (needEdit) {
            toolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.text_edit).setClickListener(new SimpleMenu.ItemClickListener() {
                @Override
                public void onClick(SimpleMenu item) {
                    startActivityForResult(new Intent(getBaseContext(), AppSetInfoEditActivity.class).putExtra("appset", appSet), 1);
                }
            }));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the edit menu. A cancelled result, or one without data, leaves
        // this page open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }
}
