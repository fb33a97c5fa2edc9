/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed put or
 * get call from the runtime class of the value or default passed in. The write and the read are
 * separate calls that share only the file name, so a key must be read with a default of the same
 * type it was written with. Only String, Integer, Boolean, Float and Long are handled.
 */
package com.SolvaTor.ToolClass;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "share_date_sp";

    /**
     * put
     */
    public static void setParam(Context context,String key, Object object){
        // The simple class name drives the branch, so setParam(ctx, "n", 5) autoboxes to Integer
        // and takes putInt; a null object throws here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        }
        else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        }
        else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        }
        else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        }
        else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously and still runs when no branch matched, for example for a
        // Double, in which case nothing is stored.
        editor.commit();
    }

    /**
     * get
     */
    public static Object getParam(Context context,String key, Object defaultObject){
        // A null default throws here, so callers must always pass a typed default even when they
        // expect the key to exist.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        }
        else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        }
        else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        }
        else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        }
        else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // Reached only for a default whose class is none of the five handled types.
        return null;
    }
}
