/*
 * Describes a page as a name plus string parameters, stored URL-encoded. It renders the page three
 * ways: as a url of the form name?key=value&..., as a JSON object, and, through buildLogString, as
 * a short p=/r=/i=/k= string. In toJson, a "from" parameter holding another page's url is parsed
 * into a nested object of the same shape, which buildLogString then reads for the referring page.
 * Parameter order in every output follows HashMap and JSONObject iteration.
 */
package com.syrimex.market.log;

import android.net.Uri;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class PageInfo {

    public String pageName;

    private Map<String, String> params;

    public PageInfo() {
        this.pageName = "Unknown";
        this.params = new HashMap<String, String>();
    }

    public PageInfo(String pageName) {
        this.pageName = pageName;
        this.params = new HashMap<String, String>();
    }

    public final PageInfo putParam(String key, Object value) {
        // A null value is stored as an empty string. Values are kept encoded, so "a b" is stored
        // as "a%20b", and toJson decodes them.
        if (value == null) {
            value = "";
        }
        value = Uri.encode(value.toString());
        params.put(key, (String) value);
        return this;
    }

    private boolean hasParams() {
        // True when there are no parameters, in which case toUrl writes the bare name.
        return params.isEmpty();
    }

    public final String toUrl() {
        StringBuilder out = new StringBuilder();
        if (hasParams()) {
            out.append(pageName);
        } else {
            out.append(pageName);
            out.append('?');
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            if (iterator.hasNext()) {
                for (; ; ) {
                    entry = iterator.next();
                    // Every entry but the last gets a trailing "&", giving for example
                    // "detail?id=5&pos=2".
                    if (iterator.hasNext()) {
                        out.append(String.format("%s=%s&", entry.getKey(), entry.getValue()));
                    } else {
                        out.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
                        break;
                    }
                }
            }
        }
        return out.toString();
    }

    public final JSONObject build() {
        return toJson();
    }

    public final JSONObject toJson() {
        JSONObject json = new NullSafeJsonObject();
        try {
            json = json.put("page", pageName);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                final String key = entry.getKey();
                String value = Uri.decode(entry.getValue());
                if (key.equals("from")) {
                    // The "from" value is itself a page url: name?key=value&...
                    String[] split = value.split("\\?");
                    // Example: "detail?id=5&pos=2" becomes {"page":"detail","id":"5","pos":"2"}.
                    // Both throws here are IllegalArgumentException, which the JSONException
                    // handler does not catch, so they reach the caller.
                    if (split.length > 2) {
                        throw new IllegalArgumentException("Page input cann't contain more than one question mark.");
                    } else if (split.length == 0) {
                        throw new IllegalArgumentException("Page name not found.");
                    }
                    PageInfo fromPageInfo;
                    if (split.length == 1) {
                        fromPageInfo = new PageInfo(split[0]);
                    } else if (split.length == 2) {
                        fromPageInfo = new PageInfo(split[0]);
                        String[] paramsString = split[1].split("&");
                        for (String aParamsString : paramsString) {
                            String[] keyVal = aParamsString.split("=");
                            // Pairs without exactly one "=", such as "a" or "a=b=c", are dropped.
                            if (keyVal.length == 2) {
                                String paramName = keyVal[0];
                                String paramValue = Uri.decode(keyVal[1]);
                                if (!StringUtils.isEmpty(paramName)) {
                                    // putParam encodes the decoded value again, and the nested
                                    // toJson decodes it once more.
                                    fromPageInfo.putParam(paramName, paramValue);
                                }
                            }
                        }
                    } else {
                        fromPageInfo = new PageInfo();
                    }
                    json = json.put(key, fromPageInfo.toJson());
                } else {
                    json = json.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject toJsonWithFrom(PageInfo pageInfo, PageInfo fromPageInfo) {
        JSONObject json;
        try {
            json = pageInfo.toJson();
            // Overwrites any "from" entry that toJson produced; any exception gives null instead
            // of a partial object.
            json.put("from", fromPageInfo.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public static String buildLogString(final PageInfo pageInfo, int index) {
        String logString = null;
        if (pageInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            final JSONObject pageInfoJson = pageInfo.toJson();
            Logger.debug("page", pageInfoJson.toString());

            // remove both reads the name and drops it, so the length check below sees only
            // parameters.
            stringBuilder.append("p=")
                    .append(pageInfoJson.remove("page"));
            if (pageInfoJson.length() > 0) {
                try {
                    JSONObject fromPageInfoJson = pageInfoJson.optJSONObject("from");
                    if (fromPageInfoJson != null && fromPageInfoJson.length() > 0) {
                        // Example: page "home" with from "list?index=3&tab=hot" gives
                        // "p=home&r=list&i=3&k=hot". Only values are written into k, each followed
                        // by a dot.
                        stringBuilder
                                .append("&r=")
                                .append(fromPageInfoJson.remove("page"));
                        if (fromPageInfoJson.has("index")) {
                            stringBuilder.append("&i=").append(fromPageInfoJson.remove("index"));
                        }
                        if (fromPageInfoJson.length() > 0) {
                            stringBuilder.append("&k=");
                            for (Iterator<String> iterator = fromPageInfoJson.keys(); iterator.hasNext(); ) {
                                String key = iterator.next();
                                stringBuilder
                                        .append(URLEncoder.encode(String.valueOf(fromPageInfoJson.get(key))))
                                        .append(".");
                            }
                        }
                    } else {
                        // Without a usable "from" object, the values of all of this page's
                        // remaining parameters go into k.
                        stringBuilder.append("&k=");
                        for (Iterator<String> iterator = pageInfoJson.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            stringBuilder
                                    .append(URLEncoder.encode(String.valueOf(pageInfoJson.get(key))))
                                    .append(".");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            logString = stringBuilder.toString();
            // Drops the dot left after the last k value.
            if (logString.endsWith(".")) {
                logString = logString.substring(0, logString.length() - 1);
            }
            if (!logString.contains("&i=")) {
                // The index argument is used only when the referring page gave none: for example,
                // "p=home" with 4 gives "p=home&i=4".
                logString += "&i=" + index;
            }
        }
        return logString;
    }
}
