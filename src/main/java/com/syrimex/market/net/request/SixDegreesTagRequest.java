/*
 * Fetches tags related to a set of tag ids via "tag.sixDegrees", excluding another set and asking
 * for 30 results, and parses the reply as a list of Tag objects.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.widget.tag.Tag;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SixDegreesTagRequest extends SelroVanRequest<List<Tag>> {

    @SerializedName("tagIds")
    JSONArray tagIds;

    @SerializedName("excludeTags")
    JSONArray excludeTags;

    @SerializedName("expectCount")
    int expectCount;

    public SixDegreesTagRequest(Context context, int[] tagIds, int[] excludeTags, ResponseListener<List<Tag>> listener) {
        super(context, "tag.sixDegrees", listener);
        // The int arrays become JSONArray values here, so the fields hold JSON arrays rather than
        // the caller's arrays.
        this.tagIds = JsonUtil.toJsonArray(tagIds);
        this.excludeTags = JsonUtil.toJsonArray(excludeTags);
        this.expectCount = 30;
    }

    @Override
    public final List<Tag> parseResponse(String responseString) throws JSONException {
        // Each JSON object in the reply array becomes one Tag via Tag.fromJson.
        return JsonUtil.parseArray(responseString, new JsonUtil.JsonParser<Tag>() {
            @Override
            public Tag parse(JSONObject object) throws JSONException {
                return Tag.fromJson(object);
            }
        });
    }
}
