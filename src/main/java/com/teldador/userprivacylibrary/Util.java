/*
 * Wraps one private preferences file. Callers store a flag or a string through a single
 * Object-typed setter, and read it back by the type of the default they pass.
 */
package com.teldador.userprivacylibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

    /** 保存在应用 SharedPreferences 中的简单键值 */
    public static class SPUtil {

        private static final String FILE_NAME = "user_privacy";

        /** 布尔值按布尔保存，其他按字符串保存 */
        public static void setSharedPrefernces(Context context, String key, Object value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // Anything that is not a Boolean, numbers included, is stored as text: an Integer
                // 3 comes back as "3" and null as "null".
                editor.putString(key, String.valueOf(value));
            }
            // apply writes to disk in the background; the new value can be read back at once.
            editor.apply();
        }

        /** 按 defaultValue 的类型（布尔或字符串）读取 */
        public static Object getSharedPrefernces(Context context, String key, Object defaultValue) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            // Reading a key that was stored as boolean while passing a string default makes
            // SharedPreferences throw ClassCastException.
            return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
        }
    }
}
