package com.syrimex.market.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String building: concatenation, joining, URL templates and URL encoding.
 */
public final class StringHelper {

    /**
     * URL-encodes values for query strings.
     */
    public static final Transliterator transliterator = new Transliterator();

    public static final class Transliterator {
        /**
         * The value encoded for a URL query (UTF-8); null stays null.
         */
        public String encode(String value) {
            if (value == null) {
                return null;
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * All parts in a row, null written as "null".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String Transliterator(Object... parts) {
        return concat(parts);
    }

    /**
     * The items with the separator between them.
     */
    public static String Transliterator(String separator, String[] items) {
        return join(separator, (Object[]) items);
    }

    public static String join(String separator, Object... items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * base followed by the template, each {name} in the template replaced by values' entry.
     */
    public static String buildUrl(String base, String template, Map<String, Object> values) {
        String path = template;
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                path = path.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
        }
        return base + path;
    }
}
