/*
 * Common response envelope with a result code, an optional message and a typed data payload. The
 * static factories wrap the JSON text in a NullSafeJsonObject and read the header with
 * parseHeader. They then read data as a boolean, an int, an object or an array, the last two
 * through caller-supplied parsers. Subclasses call parseHeader themselves. isSuccess interprets
 * code, with 0 meaning success unless enableStrictSuccess switched the rule to 1.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse<DATA> {
    /**
     * JsonUtil.optInt reads the code using these three key names.
     */
    private static final String[] RESULT_KEYS = new String[]{"resultid", "retCode", "result"};
    public int code; // 应答码

    public String message; // 错误消息

    public DATA data;

    /**
     * When true, isSuccess requires code 1 instead of 0; set only by enableStrictSuccess and
     * copied by copyFrom.
     */
    private boolean strictSuccess = false;

    /**
     * 解析一个简单json对象，只包含code和message两个数据
     */
    public static BaseResponse parseStatus(String jsonString) throws JSONException {
        NullSafeJsonObject nullSafeJsonObject = new NullSafeJsonObject(jsonString);
        BaseResponse response = new BaseResponse();
        response.parseHeader(nullSafeJsonObject);
        return response;
    }

    public static BaseResponse<Boolean> parseBoolean(String jsonString) throws JSONException {
        NullSafeJsonObject nullSafeJsonObject = new NullSafeJsonObject(jsonString);
        BaseResponse<Boolean> response = new BaseResponse<Boolean>();
        response.parseHeader(nullSafeJsonObject);
        response.data = nullSafeJsonObject.optBoolean("data");
        return response;
    }

    public static BaseResponse<Integer> parseInt(String jsonString) throws JSONException {
        NullSafeJsonObject nullSafeJsonObject = new NullSafeJsonObject(jsonString);
        BaseResponse<Integer> response = new BaseResponse<Integer>();
        response.parseHeader(nullSafeJsonObject);
        response.data = nullSafeJsonObject.optInt("data");
        return response;
    }

    /**
     * Package-private and final, so every parser in this package applies the same header rule;
     * message falls back to null, not an empty string, when absent.
     */
    final void parseHeader(JSONObject jsonObject) {
        code = JsonUtil.optInt(jsonObject, RESULT_KEYS);
        message = jsonObject.optString("message", null);
    }

    /**
     * E.g. code 0 is a success by default but a failure in strict mode, and code 1 the reverse;
     * any other code fails both ways.
     */
    public boolean isSuccess() {
        if (strictSuccess) {
            return code == 1;
        } else {
            return code == 0;
        }
    }

    /**
     * Copies strictSuccess too, so a wrapper keeps the source's success rule unless it overrides
     * isSuccess.
     */
    protected final void copyFrom(BaseResponse<DATA> baseResponse) {
        this.code = baseResponse.code;
        this.message = baseResponse.message;
        this.data = baseResponse.data;
        this.strictSuccess = baseResponse.strictSuccess;
    }

    public static <DATA> BaseResponse<DATA> parseObject(String jsonString, ObjectParser<DATA> objectParser) throws JSONException {
        NullSafeJsonObject nullSafeJsonObject = new NullSafeJsonObject(jsonString);
        BaseResponse<DATA> response = new BaseResponse<DATA>();
        response.parseHeader(nullSafeJsonObject);
        // data stays null when the key is missing or is not an object, and the parser is then
        // never called.
        JSONObject data = nullSafeJsonObject.optJSONObject("data");
        if (data != null) {
            response.data = objectParser.parse(data);
        }
        return response;
    }

    public static <DATA> BaseResponse<DATA> parseArray(String jsonString, ArrayParser<DATA> arrayParser) throws JSONException {
        return parseArrayAt(jsonString, "data", arrayParser);
    }

    /**
     * Like parseArray, but reads the array under a caller-chosen key, e.g. "list" instead of
     * "data".
     */
    public static <DATA> BaseResponse<DATA> parseArrayAt(String jsonString, String arrayName, ArrayParser<DATA> arrayParser) throws JSONException {
        NullSafeJsonObject nullSafeJsonObject = new NullSafeJsonObject(jsonString);
        BaseResponse<DATA> response = new BaseResponse<DATA>();
        response.parseHeader(nullSafeJsonObject);
        JSONArray array = nullSafeJsonObject.optJSONArray(arrayName);
        if (array != null) {
            response.data = arrayParser.parse(array);
        }
        return response;
    }

    public interface ArrayParser<T> {
        T parse(JSONArray array) throws JSONException;
    }

    public interface ObjectParser<T> {
        T parse(JSONObject object) throws JSONException;
    }

    /**
     * Mutates and returns the same instance, so it can wrap a factory call such as
     * enableStrictSuccess(parseStatus(json)).
     */
    public static <T extends BaseResponse> T enableStrictSuccess(T response) {
        ((BaseResponse) response).strictSuccess = true;
        return response;
    }
}
