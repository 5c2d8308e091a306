/*
 * Stores and reads single values in the "leyu" preferences file, choosing the typed setter or
 * getter from the runtime class of the value or default. ADFilterTool reads the "myad" and
 * "threadAd" keys from this same file.
 */
package com.lanlemex.bbs.leyuapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取一些配置文件
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "leyu";

    /**
     * 保存数据
     */
    public static void saveData(Context context,String key, Object object) {
        // Only Integer, Boolean, String, Float and Long are written; any other type, such as
        // Double, falls through every branch and nothing is stored. A null object throws
        // NullPointerException here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();

        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // apply() 先提交到内存，再异步写入磁盘
        editor.apply();
    }

    /**
     * 得到保存数据
     */
    public static Object getData(Context context,String key,Object defaultObject){
        // The default's class picks the getter, so getData(ctx, "k", 0) returns an Integer. A key
        // saved as another type makes that getter throw ClassCastException, and an unsupported
        // default type returns null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                context.MODE_MULTI_PROCESS);

        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return  sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }
}
