/*
 * Converts between JSON text, org.json objects and beans. The parse methods treat blank or empty
 * JSON as absent and return null, then hand each object to a caller-supplied JsonParser or
 * JsonBinder. The overloads that take strings wrap the text in NullSafeJsonArray or
 * NullSafeJsonObject and do the same work as the JSONObject-based ones. The opt methods read the
 * first present key from a list of alternatives. Serialization of arbitrary objects goes through
 * one shared Gson instance that is created lazily.
 */
package com.syrimex.market.util;

import com.google.gson.Gson;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Text is trimmed first, so null, blank text, the word null in any case, "{}" and "[]" (even
     * as " [] ") all count as empty.
     */
    public static boolean isEmptyJson(String str) {
        if (str == null)
            return true;
        str = str.trim();
        return "".equals(str) || "null".equalsIgnoreCase(str) || "{}".equalsIgnoreCase(str) || "[]".equals(str);
    }

    public static <Bean> ArrayList<Bean> parseArray(JSONArray arr, JsonParser<Bean> parser) throws JSONException {
        // Returns null, not an empty list, for a null or empty array. Non-object elements and
        // beans the parser returns as null are skipped, so the list can be shorter than the array
        // or empty. A JSONException from the parser aborts the whole parse.
        if (arr == null || arr.length() == 0)
            return null;
        ArrayList<Bean> list = new ArrayList<Bean>(arr.length());
        for (int i = 0, size = arr.length(); i < size; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null)
                continue;
            Bean bean = parser.parse(obj);
            if (bean != null)
                list.add(bean);
        }
        return list;
    }

    public static <Bean> ArrayList<Bean> parseArray(String arrString, JsonParser<Bean> parser) throws JSONException {
        if (isEmptyJson(arrString))
            return null;
        JSONArray arr = new NullSafeJsonArray(arrString);
        return parseArray(arr, parser);
    }

    public static <Bean> Bean parseObject(JSONObject obj, Class<Bean> beanClass, JsonBinder<Bean> binder) throws JSONException {
        // Creates the bean through its no-argument constructor and lets the binder fill it. If the
        // class can't be instantiated, the error is printed and null comes back. A JSONException
        // from the binder propagates.
        if (obj == null)
            return null;
        Bean bean;
        try {
            bean = beanClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        binder.bind(bean, obj);
        return bean;
    }

    public static <Bean> Bean parseObject(String objString, Class<Bean> beanClass, JsonBinder<Bean> binder) throws JSONException {
        // Same steps as the JSONObject overload, but first returns null for any text isEmptyJson
        // treats as empty.
        if (isEmptyJson(objString))
            return null;
        Bean bean;
        try {
            bean = beanClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        binder.bind(bean, new NullSafeJsonObject(objString));
        return bean;
    }

    public static <Bean> Bean parseBean(String beanString, JsonParser<Bean> parser) throws JSONException {
        // Returns null for empty text; otherwise the result, including null, comes straight from
        // the parser.
        if (isEmptyJson(beanString))
            return null;
        JSONObject obj = new NullSafeJsonObject(beanString);
        return parser.parse(obj);
    }

    public static String[] toStringArray(JSONArray arr) throws JSONException {
        // Returns null for a null or empty array. An element getString rejects throws, and no
        // partial array is returned.
        if (arr == null || arr.length() == 0)
            return null;
        String[] strings = new String[arr.length()];
        for (int i = 0, size = arr.length(); i < size; i++) {
            strings[i] = arr.getString(i);
        }
        return strings;
    }

    public static ArrayList<String> toStringList(JSONArray arr) throws JSONException {
        // List counterpart of toStringArray, with the same null-for-empty rule.
        if (arr == null || arr.length() <= 0)
            return null;
        ArrayList<String> strings = new ArrayList<String>(arr.length());
        for (int i = 0, size = arr.length(); i < size; i++) {
            strings.add(arr.getString(i));
        }
        return strings;
    }

    /**
     * Created on the first toJson call under the class lock and reused afterwards.
     */
    private static Gson gson;

    public static String toJson(Object obj) {
        if (gson == null) {
            synchronized (JsonUtil.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson.toJson(obj);
    }

    public static JSONArray toJsonArray(int[] ints) {
        // Returns null for null input; an empty int array gives an empty JSON array.
        if (ints == null)
            return null;
        JSONArray array = new NullSafeJsonArray();
        for (int i : ints)
            array.put(i);
        return array;
    }

    public static String listToJson(List<String> strings) {
        // Returns null for a null list and "[]" for an empty one.
        JSONArray array = null;
        if (strings != null) {
            array = new NullSafeJsonArray();
            for (String s : strings) {
                array.put(s);
            }
        }

        if (array != null) {
            return array.toString();
        }
        return null;
    }

    public static int optInt(JSONObject json, String[] keys, int defaultValue) {
        // Only the first key holding a value other than absent or JSON null is used. With keys
        // {"a","b"} and {"a":"x","b":5}, "x" fails to convert, so the default comes back and "b"
        // is never read. Null or empty keys also give the default.
        if (keys == null || keys.length == 0)
            return defaultValue;
        for (String k : keys) {
            Object o = json.opt(k);
            if (o != null && o != JSONObject.NULL) {
                Integer v = toInteger(o);
                return v != null ? v : defaultValue;
            }
        }
        return defaultValue;
    }

    public static int optInt(JSONObject json, String[] keys) {
        return optInt(json, keys, 0);
    }

    private static Integer toInteger(Object o) {
        // Integers pass through, other numbers are truncated by intValue, and strings are parsed
        // as doubles and then cast, so "3.9" gives 3. Anything else, or an unparseable string,
        // gives null.
        if (o instanceof Integer)
            return (Integer) o;
        if (o instanceof Number)
            return ((Number) o).intValue();
        if (o instanceof String)
            try {
                return (int) Double.parseDouble((String) o);
            } catch (NumberFormatException e) {
                return null;
            }
        return null;
    }

    public static String optString(JSONObject json, String[] keys) {
        // Uses the same first-present-key rule as optInt and returns that value's toString, so the
        // number 5 gives "5". It falls back to the empty string rather than null.
        if (keys == null || keys.length == 0)
            return "";
        for (String k : keys) {
            Object o = json.opt(k);
            if (o != null && o != JSONObject.NULL)
                return o.toString();
        }
        return "";
    }

    /**
     * Builds a bean from one JSON object; parseArray drops a null result.
     */
    public interface JsonParser<T> {
        T parse(JSONObject obj) throws JSONException;
    }

    /**
     * Fills a bean that parseObject has already created from a JSON object.
     */
    public interface JsonBinder<T> {
        void bind(T t, JSONObject obj) throws JSONException;
    }

}
