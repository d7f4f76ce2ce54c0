/*
 * Reads and writes one private preferences file through the application context. Every write opens
 * a new editor and calls commit, which saves synchronously and blocks the calling thread until the
 * data is written.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;

import java.util.Map;

/**
 * 应用设置的读写，存于SharedPreferences文件 Constants.PREFERENCES_FILENAME.
 */
public class SharedPreferencesUtility {

	/**
	 * Looked up on every call through the application context, so no Activity is held.
	 */
	private static SharedPreferences getPreferences() {
		return AltaNorApplication.getAppContext().getSharedPreferences(
				Constants.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/**
	 * 以float保存的值按double读取.
	 */
	public static double getDouble(String key, double defValue) {
		// The value is stored as a float and widened on reading, so put(0.1) reads back about
		// 0.10000000149. A key stored under another type makes getFloat throw ClassCastException.
		return getPreferences().getFloat(key, (float) defValue);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void putFloat(String key, float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}

	/**
	 * 按值的类型一次保存多项.
	 */
	public static void put(Map<String, Object> map) {
		// All entries go into one editor with a single commit, so they are saved together.
		SharedPreferences.Editor editor = getPreferences().edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else if (value instanceof Double) {
				// A Double is narrowed to float to match what getDouble reads.
				editor.putFloat(entry.getKey(), ((Double) value).floatValue());
			} else {
				// Any other type is saved by toString. A null value becomes putString(key, null),
				// which the editor treats as removing the key.
				editor.putString(entry.getKey(), value == null ? null : value.toString());
			}
		}
		editor.commit();
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
