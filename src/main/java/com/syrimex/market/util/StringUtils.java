package com.syrimex.market.util;

import android.text.Spannable;
import android.text.SpannableString;

import com.syrimex.market.widget.ColorClickableSpan;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern htmlEntityPattern = Pattern.compile("&#?[a-zA-Z0-9]{1,8};");
    private static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static boolean isEmail(String string) {
        if (string == null) string = "";
        String regEx1 = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regEx1);
        m = p.matcher(string);
        return m.matches();
    }


    public static boolean isDigits(String string) {
        if (string == null) string = "";
        String regEx2 = "\\d+";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regEx2);
        m = p.matcher(string);
        return m.matches();
    }

    public static String maskPhone(String phone) {
        if (phone != null && phone.length() > 7) {
            return String.format("%s****%s", phone.substring(0, 3), phone.substring(7));
        }
        return phone;
    }


    /**
     * @return {@code true} if the String is {@code null} or 0-length.
     */
    public static boolean isEmpty(String str) {
        return nullToEmpty(str).length() == 0;
    }

    /**
     * @return {@code true} if the String is {@code null}, 0-length, or contains
     * only whitespace.
     * @see Character#isWhitespace(char)
     */
    public static boolean isBlank(String str) {
        str = nullToEmpty(str);
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param str1 a String or null
     * @param str2 another String or null
     * @return {@code true} if str1 equals(str2) or both are null, {@code false}
     * otherwise.
     * @see Object#equals(Object)
     */
    public static boolean equalsNullSafe(String str1,
                                         String str2) {
        if (str1 == str2) {
            return true;
        } else if (str1 == null || str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * @return an empty String if the input is null, or the original String if
     * it's not null.
     */
    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public static SpannableString createSpannable(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ColorClickableSpan(color, null),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    public static String replaceByMap(String context, Map<String, String> replacementMap) {
        String regEx = "(" + join(replacementMap.keySet(), "|") + ")";
        System.out.println(regEx);
        StringBuffer sbr = new StringBuffer();
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(context);
        while (matcher.find()) {
            String keyWord = matcher.group(1);
            matcher.appendReplacement(sbr, Matcher.quoteReplacement(replacementMap.get(keyWord)));
        }
        matcher.appendTail(sbr);
        return sbr.toString();
    }

    private static String join(Collection<String> objects, String delimiter) {
        StringBuffer sbr = new StringBuffer();
        for (String obj : objects) {
            if (sbr.length() != 0) {
                sbr.append(delimiter);
            }
            sbr.append(Pattern.quote(obj));
        }

        return sbr.toString();
    }


    /**
     * Removes whitespace from both ends of a string.
     *
     * @param str The string to be trimmed, may be null; null is returned as null.
     * @return The trimmed string.
     */
    public static String trim(String str) {
        if (str == null) return null;
        final String WHITESPACE_CHARS = " \r\n\t\u3000\u00A0\u2007\u202F";
        int start = 0, end = str.length() - 1;
        while (start <= end && WHITESPACE_CHARS.indexOf(str.charAt(start)) >= 0) {
            start++;
        }
        while (end >= start && WHITESPACE_CHARS.indexOf(str.charAt(end)) >= 0) {
            end--;
        }
        return str.substring(start, end + 1);
    }

    /* =================================
     * Helpers callers use
     */

    public static boolean isEqual(String str1, String str2) {
        return equalsNullSafe(str1, str2);
    }

    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    /**
     * A mainland mobile number: eleven digits starting with 1.
     */
    public static boolean isPhoneNumber(String string) {
        return string != null && string.length() == 11 && string.charAt(0) == '1' && isDigits(string);
    }

    /**
     * The text without surrounding white space; null gives "".
     */
    public static String trimToEmpty(String str) {
        return nullToEmpty(trim(str));
    }

    public static String normalize(String str) {
        return trimToEmpty(str);
    }

    /**
     * A file path as shown to the user, such as a backup file's in a dialog; null gives "".
     */
    public static String formatFilePath(String path) {
        return nullToEmpty(path);
    }

    public static String toSafeString(String str) {
        return trimToEmpty(str);
    }

    /**
     * The text URL-encoded (UTF-8); null gives "".
     */
    public static String encode(String str) {
        try {
            return java.net.URLEncoder.encode(nullToEmpty(str), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An address with "http://" put in front when it names no scheme.
     */
    public static String normalizeUrl(String url) {
        String trimmed = trimToEmpty(url);
        if (trimmed.length() > 0 && !trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return "http://" + trimmed;
        }
        return trimmed;
    }

    /**
     * The text in the colour.
     */
    public static android.text.SpannableStringBuilder colorText(String text, int color) {
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(nullToEmpty(text));
        builder.setSpan(new android.text.style.ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
