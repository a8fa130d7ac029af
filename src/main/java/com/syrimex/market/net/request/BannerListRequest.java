/*
 * Loads banner images through ShowListRequest with the name "banner_img" and a distinctId, and
 * parses the reply into a list of Banner.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.syrimex.market.model.Banner;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerListRequest extends ShowListRequest<AppListResponse<Banner>> {
    public BannerListRequest(Context context, int distinctId, ResponseListener listener) {
        super(context, "banner_img", distinctId, listener);
    }

    @Override
    public final AppListResponse<Banner> parseResponse(String responseString) throws JSONException {
        // The list is read straight from the raw response string, without unwrapping .data, and
        // each element is built by Banner.parse.
        return AppListResponse.parseList(responseString, new JsonUtil.JsonParser<Banner>() {
            @Override
            public Banner parse(JSONObject jsonObject) throws JSONException {
                return Banner.parse(jsonObject);
            }
        });
    }
}
