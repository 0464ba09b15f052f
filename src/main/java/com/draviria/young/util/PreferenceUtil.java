/*
 * Static wrappers around SharedPreferences for int, boolean and String values. Every call reopens
 * the named file in private mode, so a value is found again only under the same filename and key.
 * Writes, removals and clears go through an Editor and commit, which writes synchronously; its
 * success result is discarded.
 */
package com.draviria.young.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据缓存工具类
 *
 */
public class PreferenceUtil {

    /**
     * Like the boolean and String overloads, this commits its single key at once. The type written
     * here must match the later read, since SharedPreferences throws ClassCastException when a key
     * holds another type.
     */
    public static void write(Context c, String filename, String key, int value) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void write(Context c, String filename, String key, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void write(Context c, String filename, String key, String value) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 读取整型 默认返回值 0
     *
     * @param c
     * @param filename
     * @param key      键
     * @return 如果键值不存在则返回0
     */
    public static int readInt(Context c, String filename, String key) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getInt(key, 0);
    }

    /**
     * 读取整型
     *
     * @param c
     * @param filename
     * @param key
     * @param defValue 如果取不到则返回该数
     * @return
     */
    public static int readInt(Context c, String filename, String key, int defValue) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getInt(key, defValue);
    }

    /**
     * 读取布尔型 默认值 false
     *
     * @param c
     * @param filename
     * @param key
     * @return 如果键值不存在则返回false
     */
    public static boolean readBoolean(Context c, String filename, String key) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getBoolean(key, false);
    }

    /**
     * 读取布尔型 BOOL型缓存数据
     *
     * @param c
     * @param filename
     * @param key
     * @param bDefValue 键值不存在时的默认返回值
     * @return
     */
    public static boolean readBoolean(Context c, String filename, String key, boolean bDefValue) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getBoolean(key, bDefValue);
    }

    /**
     * A missing key gives null here, unlike readInt and readBoolean, which fall back to 0 and
     * false; StringUtil.notNullStr can turn that null into "".
     */
    public static String readString(Context c, String filename, String key) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getString(key, null);
    }

    public static String readString(Context c, String filename, String key, String strDefValue) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);

        return settings.getString(key, strDefValue);
    }

    /**
     * 删除缓存数据
     *
     * @param c
     * @param filename
     * @param keyTwo
     */
    public static void remove(Context c, String filename, String keyTwo) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removing a key that is not present leaves the file unchanged, and other keys in the file
        // are kept.
        editor.remove(keyTwo);
        editor.commit();

    }

    /**
     * 清空缓存数据
     *
     * @param c
     * @param filename
     */
    public static void clean(Context c, String filename) {
        SharedPreferences settings = c.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears every key in this one file only; other preference files are untouched.
        editor.clear();
        editor.commit();

    }

}
