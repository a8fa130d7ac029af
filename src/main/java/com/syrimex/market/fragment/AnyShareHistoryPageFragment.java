/*
 * Lists one kind of share record, sent, received or all, read from the "fastpass_record"
 * preferences, where each value is a JSON string parsed into a ShareItem. Records are sorted
 * oldest first by transfer time and filtered by the type given to newInstance. The empty state
 * goes to OnEmptyStateListener after each load and on every visibility change. clearItems removes
 * this page's stored records and can also delete received files from disk.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.ShareHistoryItemFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.widget.HintView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class AnyShareHistoryPageFragment extends SelroVanFragment {

    /**
     * Stored under "history_type" in the arguments; any other value, including the 0 left when
     * arguments are missing, shows records of every kind.
     */
    public static final int HISTORY_TYPE_SEND = 0x100;
    public static final int HISTORY_TYPE_RECEIVE = 0x101;
    private ArrayList<ShareItem> items;
    private HintView hintView;
    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Package-private and set by the parent after newInstance; may stay null.
     */
    AnyShareHistoryPageFragment.OnEmptyStateListener listener;
    private int historyType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            historyType = arguments.getInt("history_type");
        }
        items = new ArrayList<>();
        setLogTag("AnyShareHistory-" + historyType);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_history_page;
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list_anyShare_history_content);
        hintView = (HintView) findChildView(R.id.hint_anyShare_history);
        // The loading hint stays until showData hides it or loadData replaces it with the empty
        // hint.
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void showData() {
        hintView.hide(true);
        listView.setAdapter(adapter);
    }

    @Override
    public final void loadData() {
        SharedPreferences sp = PrefsHelper.getPrefs(getActivity(), "fastpass_record");
        Map<String, ?> map = sp.getAll();
        // The TreeMap gives a pass in key order; Collections.sort is stable, so records with equal
        // transfer times keep that key order.
        TreeMap<String, Object> treeMap = new TreeMap<>(map);
        ArrayList<ShareItem> tmpHistoryItems = new ArrayList<>();
        for (Map.Entry<String, ?> entry : treeMap.entrySet()) {
            try {
                // Each value is turned into text with toString; a record that fails to parse is
                // logged and skipped.
                tmpHistoryItems.add(new ShareItem(new NullSafeJsonObject(entry.getValue().toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(tmpHistoryItems, new Comparator<ShareItem>() {
            @Override
            public int compare(ShareItem b1, ShareItem b2) {
                // Ascending, so the oldest transfer comes first.
                if (b1.mTransTime < b2.mTransTime) {
                    return -1;
                } else if (b1.mTransTime > b2.mTransTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        switch (historyType) {
            case HISTORY_TYPE_SEND: {
                // Matches are appended to items, the list created in onCreate.
                for (ShareItem item : tmpHistoryItems) {
                    if (item.mShareOperationType == BaseShareItem.ShareOperationType.SEND) {
                        items.add(item);
                    }
                }
            }
            break;
            case HISTORY_TYPE_RECEIVE: {
                for (ShareItem item : tmpHistoryItems) {
                    if (item.mShareOperationType == BaseShareItem.ShareOperationType.RECEIVE) {
                        items.add(item);
                    }
                }
            }
            break;
            default: {
                // Other types take the whole parsed list in place of items.
                items = tmpHistoryItems;
            }
            break;
        }

        // With no items no adapter is made, so isViewReady stays false and the empty hint remains.
        if (items.size() > 0) {
            adapter = new me.evdanor.adapter.ItemListAdapter(items);
            adapter.addFactory(new ShareHistoryItemFactory());
            beginExternalProcess();
        } else {
            hintView.newEmptyBuilder(getString(R.string.hint_anyShareHistory_empty)).show();
        }

        if (listener != null) {
            listener.onEmptyStateChanged(items.size() <= 0);
        }
    }

    @Override
    public final void onVisibilityUpdated(boolean currentVisibility, boolean oldVisibility) {
        super.onVisibilityUpdated(currentVisibility, oldVisibility);
        // Repeats the report on every visibility change, so the listener hears from the tab just
        // shown.
        if (listener != null) {
            listener.onEmptyStateChanged(items.size() <= 0);
        }
    }

    public final void clearItems(boolean eraseFromDisk) {
        // Skips items whose getShareItemType() is SEND, so only files of other records are
        // deleted; missing files are passed over.
        if (eraseFromDisk) {
            for (ShareItem item : items) {
                if (item.getShareItemType() != BaseShareItem.ShareOperationType.SEND) {
                    File file = new File(item.mShareFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        // The in-memory list is emptied before the stored records are removed, and
        // endExternalProcess runs after both.
        items.clear();
        clearRecords();
        endExternalProcess();
    }

    private void clearRecords() {
        // Opens "fastpass_record" through getSharedPreferences directly in private mode.
        SharedPreferences sp = getActivity().getSharedPreferences("fastpass_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> map = sp.getAll();
        TreeMap<String, Object> treeMap = new TreeMap<>(map);
        for (Map.Entry<String, ?> entry : treeMap.entrySet()) {
            try {
                ShareItem item = new ShareItem(new NullSafeJsonObject(entry.getValue().toString()));
                // Removes records of this page's operation type; an unknown page type removes all,
                // and records that fail to parse are removed whatever the type.
                if (historyType == HISTORY_TYPE_SEND) {
                    if (item.mShareOperationType == BaseShareItem.ShareOperationType.SEND) {
                        editor.remove(entry.getKey());
                    }
                } else if (historyType == HISTORY_TYPE_RECEIVE) {
                    if (item.mShareOperationType == BaseShareItem.ShareOperationType.RECEIVE) {
                        editor.remove(entry.getKey());
                    }
                } else {
                    editor.remove(entry.getKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                editor.remove(entry.getKey());
            }
        }
        // apply writes the removals in the background and reports no failure.
        editor.apply();
    }


    public static AnyShareHistoryPageFragment newInstance(boolean isSend) {
        AnyShareHistoryPageFragment fragment = new AnyShareHistoryPageFragment();
        Bundle args = new Bundle();
        // true maps to HISTORY_TYPE_SEND and false to HISTORY_TYPE_RECEIVE.
        args.putInt("history_type", isSend ? HISTORY_TYPE_SEND : HISTORY_TYPE_RECEIVE);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    public interface OnEmptyStateListener {
        /**
         * The flag is true when the page holds no items.
         */
        void onEmptyStateChanged(boolean z);
    }
}
