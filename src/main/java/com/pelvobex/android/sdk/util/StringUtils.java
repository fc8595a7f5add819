/*
 * Null and emptiness checks across many container types, email and Chinese-character tests,
 * current-time formatting, and resource id lookup by name.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字符串、集合判空及按名称查找资源
 */
public final class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * null、空串、空集合、空Map、空数组、空JSON都算空
     */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection) o).isEmpty();
        if (o instanceof Map) return ((Map) o).isEmpty();
        if (o instanceof JSONObject) return ((JSONObject) o).length() == 0;
        if (o instanceof JSONArray) return ((JSONArray) o).length() == 0;
        // Arrays, primitive ones included, are measured by reflection; any other object counts as
        // not empty.
        if (o.getClass().isArray()) return Array.getLength(o) == 0;
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean containsChinese(String s) {
        // True if the text has any character from U+4E00 to U+9FA5; the pattern is compiled again
        // on every call.
        return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }

    public static String formatCurrentTime(String pattern) {
        // Formats with the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static int getDebugFlag() {
        return 0;
    }

    public static int getResId(Context context, String packageName, String name, String type) {
        // Returns 0 when the package has no resource with that name and type.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getStringId(Context context, String packageName, String name) {
        return getResId(context, packageName, name, "string");
    }

    public static int getViewId(Context context, String packageName, String name) {
        return getResId(context, packageName, name, "id");
    }

    public static int getLayoutId(Context context, String packageName, String name) {
        return getResId(context, packageName, name, "layout");
    }

    public static int getDrawableId(Context context, String packageName, String name) {
        return getResId(context, packageName, name, "drawable");
    }
}
