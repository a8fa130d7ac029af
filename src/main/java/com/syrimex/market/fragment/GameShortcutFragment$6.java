package com.syrimex.market.fragment;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks installed games with gift ids not yet seen, using the server's package-to-ids map.
 */
final class GameShortcutFragment$6 extends ResponseListener {
    final GameShortcutFragment fragment;
    final List installedList;

    GameShortcutFragment$6(GameShortcutFragment fragment2, List list) {
        super();
        fragment = fragment2;
        installedList = list;
    }

    public void onSuccess(Object result) {
        String hasGiftApp = (String) result;
        try {
            JSONObject jsonObject = new NullSafeJsonObject(hasGiftApp);
            String giftIds = PrefsHelper.getString2(fragment.getActivity(), null, "shortcut_gifiid", "");
            for(int i=0; i<installedList.size(); i++) {
                AppInfo app = (AppInfo) installedList.get(i);
                // These are the adapter's own AppInfo objects, so setting detailText shows in the
                // grid after the notify below.
                JSONArray giftCount = jsonObject.getJSONArray(app.packageName);
                if(giftCount.length() > 0) {
                    if(giftIds.equals("")) {
                        // No ids seen yet: all ids, with the JSON brackets stripped; [3,7] gives
                        // "3,7".
                        app.detailText = giftCount.toString().substring(1, giftCount.toString().length()-1);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder("");
                        for(int j=0; j<giftCount.length(); j++) {
                            // giftIds is a comma separated list; match whole ids only
                            if(!("," + giftIds + ",").contains("," + giftCount.getInt(j) + ",")) {
                                stringBuilder.append(giftCount.getInt(j)).append(",");
                            }
                        }
                        // Only unseen ids are kept: seen "3" with [3,7] gives "7". If every id was
                        // seen, detailText is left unchanged.
                        if(stringBuilder.length() > 0) {
                            app.detailText = stringBuilder.toString().substring(0, stringBuilder.toString().length()-1);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        fragment.installedAdapter.notifyDataSetChanged();
    }

    public void onError(RequestError requesterror){
        
    }
}
