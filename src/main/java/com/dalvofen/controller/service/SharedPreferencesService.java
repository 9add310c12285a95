/*
 * Static helpers that read and write single values in one preference file named by
 * PREFERENCE_NAME, opened through the application context from MyApplication. Each writer opens
 * the file, puts one key and commits. Any exception is logged and that write is dropped.
 */
package com.dalvofen.controller.service;

import android.content.SharedPreferences;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.util.Logger;

/**
 * 数据存储接口
 *
 */
public class SharedPreferencesService
{

    private static final String PREFERENCE_NAME = "led_manager";

    private static final String TAG = "SharedPreferencesService";

    /**
     * Stores the boolean as the text "true" or "false", so read it back with getValueByKey.
     * getBooleanByKey is for values stored by setBoolean.
     */
    public static void setValue(String packageName,boolean value)
    {
        SharedPreferences preferences = null;
        SharedPreferences.Editor editor = null;

        try
        {

            // Mode 0 is private mode, so only this app reads the file.
            preferences = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME,  0);
            editor = preferences.edit();

            editor.putString(packageName, String.valueOf(value));

            // commit writes synchronously, so a read right after this sees the value; its boolean
            // result is not checked.
            editor.commit();

        }
        catch (Exception ex)
        {
            Logger.e(TAG, "setValue如果指定的字符集utf-8不支持 ");
        }
    }
    public static void setBoolean(String packageName,boolean value){
        SharedPreferences preferences = null;
        SharedPreferences.Editor editor = null;

        try
        {

            preferences = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME,  0);
            editor = preferences.edit();

            editor.putBoolean(packageName, value);

            editor.commit();

        }
        catch (Exception ex)
        {
            Logger.e(TAG, "setValue如果指定的字符集utf-8不支持 ");
        }
    }

    /**
     * 存储数据
     * @param packageName 键值对名称
     * @param value 键值对的值
     */
    public static void setValue(String packageName,String value)
    {
        SharedPreferences preferences = null;
        SharedPreferences.Editor editor = null;

        try
        {

            preferences = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME,  0);
            editor = preferences.edit();

            editor.putString(packageName, value);

            editor.commit();

        }
        catch (Exception ex)
        {
            Logger.e(TAG, "setValue如果指定的字符集utf-8不支持 ");
        }
    }

    /**
     * 根据指定的key，获取其关联的值。
     * @param packageName 相对应的键
     * @return 根据项目键名返回存储的值，如果不存在返回字符串 "null"
     */
    public static String getValueByKey(String packageName)
    {
        SharedPreferences preferences = null;

        preferences = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME, 0);

        String strValue = preferences.getString(packageName, "null");

        return strValue;

    }
    public static boolean getBooleanByKey(String packageName){
        SharedPreferences preferences = null;

        preferences = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME, 0);

        // Returns false both for a stored false and for a missing key.
        boolean strValue = preferences.getBoolean(packageName, false);

        return strValue;
    }
}
