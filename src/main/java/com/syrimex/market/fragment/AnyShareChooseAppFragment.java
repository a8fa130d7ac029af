/*
 * Lets the user pick installed apps to share from a grid. loadData lists installed apps on a new
 * thread, adds the size of any Android/obb folder to an app and marks it as a game, sorts the list
 * by pinyin name and posts message 1001 with it (or 1002 when empty) to ShareHandler2. The handler
 * builds the adapter and calls beginExternalProcess, after which showData attaches it and
 * refreshes the toolbar. Taps and the select-all menu flip ShareFile.selected and report changed
 * items to the nearest ShareListener ancestor: selections through onSendListChanged, deselections
 * through onReceiveListChanged.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareDispatchActivity;
import com.syrimex.market.adapter.itemfactory.EggplantChooseAppItemFactory;
import com.syrimex.market.feature.share.ShareListener;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.ShareFile;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.PinyinHelper;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

@PageName(value = "AnyShareChooseApp")
public class AnyShareChooseAppFragment extends SelroVanFragment implements EggplantChooseAppItemFactory.OnEggplantAppClickListener {
    private GridView gridView;
    /**
     * Set only by ShareHandler2 on message 1001; the adapter is built over this list.
     */
    private ArrayList<ShareFile> items;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    /**
     * Receives the background loader's messages; holds this fragment only weakly.
     */
    private ShareHandler2 handler;

    /**
     * Single instance from onCreate, re-registered on the host menu every time updateToolbar runs.
     */
    private ShareMenuCallback menuCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_eggplant_choose_app;
    }

    /**
     * The handler is created here, on the thread that calls onCreate(Bundle), and the loader thread posts
     * its results to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ShareHandler2(this);
        menuCallback = new ShareMenuCallback();
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.egg_file_apps);
        hintView = (HintView) view.findViewById(R.id.hint_eggplantChooseApp);

        FragmentActivity activity = getActivity();
        int columnWidth = DensityUtil.dpToPx(activity, 85);
        int screenWidth = ScreenUtils.getScreenRect(activity).right;
        // Worked example: a 1080 px screen with 85 dp = 255 px at density 3 gives 1080 / 255 = 4
        // columns and (1080 - 1020) / 5 = 12 px, used for both spacings and all four paddings so
        // the gaps are even.
        int columnNumber = screenWidth / columnWidth;
        int offset = (screenWidth - columnNumber * columnWidth) / (columnNumber + 1);
        gridView.setNumColumns(columnNumber);
        gridView.setVerticalSpacing(offset);
        gridView.setHorizontalSpacing(offset);
        gridView.setPadding(offset, offset, offset, offset);

        // Skipped when the adapter already exists, for instance when the view is rebuilt after
        // loading finished.
        if (!isViewReady()) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void showData() {
        gridView.setAdapter(adapter);

        // The menu label depends on the adapter's selection state, so the toolbar is refreshed
        // once the adapter is attached.
        updateToolbar(userVisibleController.isUserVisible());

        hintView.hide(false);
    }

    @Override
    public void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        // Captured here, on the calling thread, for use inside the loader thread.
        final Context appContext = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                ArrayList<ShareFile> installedAppList = ShareUtils
                        .getInstalledAppList(appContext);
                // For each app the size of Android/obb/<packageName> on mounted external storage
                // is looked up; fileSize stays -1 when storage is not mounted or the folder is
                // missing.
                for (ShareFile shareFile : installedAppList) {
                    String packageName = shareFile.packageName;
                    long fileSize = -1;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "Android/obb");
                        if (file.exists()) {
                            File appDataDir = new File(file, packageName);
                            if (appDataDir.exists() && appDataDir.isDirectory()) {
                                fileSize = FileUtil.getDirSize(appDataDir);
                            }
                        }
                    }
                    // Only a positive size counts: -1 or an empty folder (0) leave isGame and
                    // fileSize untouched, while a 40 MB folder sets isGame and adds 40 MB.
                    if (fileSize > 0) {
                        shareFile.isGame = true;
                        shareFile.fileSize += fileSize;
                    }
                }
                if (installedAppList.size() > 0) {
                    // Sorting runs on the background thread, so the handler receives the list
                    // already ordered.
                    Collections.sort(installedAppList, new ShareItemComparator());
                    // 1001 carries the sorted list as msg.obj; 1002 carries nothing and leads to
                    // the empty hint.
                    handler.obtainMessage(1001, installedAppList).sendToTarget();
                } else {
                    handler.obtainMessage(1002).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(gridView);
    }

    @Override
    public void onAppClick(ShareFile shareFile) {
        // Toggles this one file; the notify and updateToolbar keep the grid and the select-all
        // label in step with it.
        shareFile.selected = !shareFile.selected;
        adapter.notifyDataSetChanged();

        updateToolbar(userVisibleController.isUserVisible());

        // Only the toggled file is reported: newly selected goes to onSendListChanged, deselected
        // to onReceiveListChanged; without a ShareListener ancestor nothing is reported.
        ShareListener shareListener = findAncestor(ShareListener.class);
        if (shareListener != null) {
            LinkedList<ShareItem> shareItems = new LinkedList<>();
            shareItems.add(ShareFile.toShareItem(shareFile));
            if (shareFile.selected) {
                shareListener.onSendListChanged(shareItems);
            } else {
                shareListener.onReceiveListChanged(shareItems);
            }
        }
    }

    @Override
    public void onVisibilityUpdated(boolean isCurrentTab, boolean userPreference) {
        super.onVisibilityUpdated(isCurrentTab, userPreference);

        // The menu is visible only while this fragment is the current tab.
        updateToolbar(isCurrentTab);
    }

    /**
     * Does nothing unless the host is AnyShareDispatchActivity with a non-null simpleMenu;
     * otherwise it re-registers menuCallback, picks the label from isAllSelected and sets
     * visibility from isCurrentTab.
     */
    private void updateToolbar(boolean isCurrentTab) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AnyShareDispatchActivity) {
            SimpleMenu simpleMenu = ((AnyShareDispatchActivity) activity).simpleMenu;
            if (simpleMenu != null) {
                simpleMenu.setClickListener(menuCallback);
                if (isAllSelected()) {
                    simpleMenu.setTextRes(R.string.menu_cancel_select_all);
                } else {
                    simpleMenu.setTextRes(R.string.menu_select_all);
                }
                simpleMenu.setVisible(isCurrentTab);
            }
        }
    }

    /**
     * True only when adapter.dataList is non-empty and every ShareFile in it is selected; other entries
     * are ignored. No adapter or an empty adapter.dataList gives false.
     */
    private boolean isAllSelected() {
        boolean hasContent = adapter != null && adapter.dataList != null && adapter.dataList.size() > 0;
        if (hasContent) {
            for (Object item : adapter.dataList) {
                if (item instanceof ShareFile && !((ShareFile) item).selected) {
                    hasContent = false;
                    break;
                }
            }
        }
        return hasContent;
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it reachable;
     * messages arriving after the fragment is collected, or while its activity is missing or
     * finishing, are dropped.
     */
    static final class ShareHandler2 extends Handler {
        private WeakReference<AnyShareChooseAppFragment> fragmentRef;

        ShareHandler2(AnyShareChooseAppFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final AnyShareChooseAppFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            // Codes must match those sent by the loader thread: 1001 builds the adapter from
            // msg.obj, 1002 shows the empty hint.
            switch (msg.what) {
                case 1001:
                    fragment.items = (ArrayList<ShareFile>) msg.obj;
                    fragment.adapter = new me.evdanor.adapter.ItemListAdapter(fragment.items);
                    fragment.adapter.addFactory(new EggplantChooseAppItemFactory(fragment));
                    fragment.beginExternalProcess();
                    break;
                case 1002:
                    fragment.hintView.newEmptyBuilder(
                            fragment.getString(R.string.empty_any_share_choose_app)).show();
                    break;
            }
        }
    }

    /**
     * Orders ShareFiles by the lowercased pinyin of fileName after trimming whitespace and leading
     * no-break spaces.
     */
    static final class ShareItemComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ShareFile lhs = (ShareFile) o1;
            ShareFile rhs = (ShareFile) o2;

            String name = lhs.fileName.trim();
            name = trimLeadingNbsp(name);
            name = PinyinHelper.getPinyin(name);

            String anotherName = rhs.fileName.trim();
            anotherName = trimLeadingNbsp(anotherName);
            anotherName = PinyinHelper.getPinyin(anotherName);

            if (name != null && anotherName != null) {
                return name.toLowerCase().compareTo(anotherName.toLowerCase());
            }
            // If either pinyin name is null: two nulls compare equal, a null left side sorts
            // first, and a null right side puts the left side after it.
            return name == null ? (anotherName == null ? 0 : -1) : 1;
        }

        private static String trimLeadingNbsp(String str) {
            // Empty or null input returns null rather than an empty string.
            if (TextUtils.isEmpty(str)) {
                return null;
            }

            if ('\u00A0' != str.charAt(0)) {
                return str;
            }

            // Finds the first character that is not a no-break space; for a string made only of
            // them startPoint stays 0 and the whole string is returned.
            int startPoint = 0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if ('\u00A0' != c) {
                    startPoint = i;
                    break;
                }
            }
            return str.substring(startPoint);
        }
    }

    /**
     * Inner class, so it reads the enclosing fragment's adapter and isAllSelected; it does nothing
     * without an adapter or a ShareListener ancestor.
     */
    final class ShareMenuCallback implements SimpleMenu.ItemClickListener {
        @Override
        public void onClick(SimpleMenu simpleMenu) {
            ShareListener shareListener = findAncestor(ShareListener.class);
            if (adapter == null || shareListener == null) {
                return;
            }

            // Worked example: 5 files with 2 selected is not all selected, so the else branch
            // selects the other 3 and reports just those 3 through onSendListChanged; a second
            // click clears all 5 and reports all 5 through onReceiveListChanged.
            if (isAllSelected()) {
                // 全不选
                StatFactory.createEvent("share_menu_cancel_selectAll").submit(getActivity());
                // The label is set directly on the clicked menu here, ahead of the data change.
                simpleMenu.setTextRes(R.string.menu_select_all);

                ArrayList<ShareItem> shareItems = new ArrayList<>();
                for (Object item : adapter.dataList) {
                    if (item instanceof ShareFile) {
                        ShareFile shareFile = (ShareFile) item;
                        if (shareFile.selected) {
                            shareFile.selected = false;
                            shareItems.add(ShareFile.toShareItem(shareFile));
                        }
                    }
                }
                // Only files whose state actually changed go into shareItems, so the listener
                // never receives duplicates of already deselected files.
                adapter.notifyDataSetChanged();

                shareListener.onReceiveListChanged(shareItems);
            } else {
                // 全选
                StatFactory.createEvent("share_menu_selectAll").submit(getActivity());
                simpleMenu.setTextRes(R.string.menu_cancel_select_all);

                ArrayList<ShareItem> shareItems = new ArrayList<>();
                for (Object item : adapter.dataList) {
                    if (item instanceof ShareFile) {
                        ShareFile shareFile = (ShareFile) item;
                        if (!shareFile.selected) {
                            shareFile.selected = true;
                            shareItems.add(ShareFile.toShareItem(shareFile));
                        }
                    }
                }
                // Notified once after the whole loop rather than per file.
                adapter.notifyDataSetChanged();

                shareListener.onSendListChanged(shareItems);
            }
        }
    }
}
