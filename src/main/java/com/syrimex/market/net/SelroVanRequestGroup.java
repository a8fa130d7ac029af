/*
 * Batches several requests into one call whose "param" value is a JSON array of each added
 * request's body, in the order they were added. Building that JSON locks the group, so any request
 * added afterwards is ignored without error. The response must be an array of the same length, and
 * element i is parsed by request i's decodeAndParse into slot i of the result.
 */
package com.syrimex.market.net;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SelroVanRequestGroup extends SelroVanRequest<Object[]> {
    private boolean locked;
    private List<SelroVanRequest> requests;

    public SelroVanRequestGroup(Context context, ResponseListener<Object[]> responseListener) {
        super(context, "", responseListener);
    }

    public final SelroVanRequestGroup addRequest2(SelroVanRequest request) {
        if (request == this) {
            throw new IllegalArgumentException("Can not add yourself");
        }

        // A null request is ignored rather than stored. Adding the same request twice sends its
        // body twice.
        if (this.locked || request == null) {
            return this;
        }

        if (this.requests == null) {
            this.requests = new LinkedList<SelroVanRequest>();
        }

        this.requests.add(request);
        return this;
    }

    @Override
    protected final String buildParamJson() throws JSONException {
        if (this.requests == null || this.requests.size() == 0) {
            // A group with nothing added fails here when its parameters are built.
            throw new IllegalStateException("Add the request please call addRequest(ApChinaRequest) method");
        }
        JSONArray jsonArray = new NullSafeJsonArray();
        for (SelroVanRequest request : this.requests) {
            jsonArray.put(request.buildBody());
        }
        this.locked = true;
        return jsonArray.toString();
    }

    @Override
    protected final Object[] parseResponse(String json) throws JSONException {
        NullSafeJsonArray responseArray = new NullSafeJsonArray(json);

        if (responseArray.length() != this.requests.size()) {
            throw new IllegalStateException("Response the result array length request is not equal to the length of the array");
        }

        int index = 0;
        Object[] objects = new Object[this.requests.size()];
        for (SelroVanRequest request : this.requests) {
            // optString turns each element into text, so an object element is passed on as its
            // JSON string and a "null" string as "".
            objects[index] = request.decodeAndParse(responseArray.optString(index));
            index++;
        }

        return objects;
    }
}
