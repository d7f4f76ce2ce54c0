/*
 * Wraps org.json reads and writes. Getters given a default return it when the key is missing or
 * the value cannot be converted. The two-argument getString, getLong and getInt instead rethrow
 * the failure as a RuntimeException. The put helpers, concat and string2JSONObject swallow any
 * exception. bean2JSON and json2Bean use reflection to copy a named list of fields between a
 * JSONObject and an object, reaching private fields through setAccessible.
 */
package cn.altanor.common.util;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JSONHelper {

	/**
	 * 
	 * @param o
	 *            jsonObject
	 * @return json格式的字符串
	 */
	public static String jsonObject2String(JSONObject o) {
		return o.toString();
	}

	/**
	 * @param  str
	 *            json格式的字符串
	 * @return jsonObject
	 */
	public static JSONObject string2JSONObject(String str) {
		// Returns null when the constructor throws, for example on malformed text.
		JSONObject object = null;
		try {
			object = new JSONObject(str);
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * 将subJSONObject的Key和Value合并到mainJSONObject中，如果Key相同将覆盖main中的元素
	 * 
	 * @param mainJSONObject
	 * @param subJSONObject
	 */
	public static void concat(JSONObject mainJSONObject,
			JSONObject subJSONObject) {
		// Keys from sub overwrite equal keys in main. If an exception stops the loop, the keys
		// copied before it stay in main.
		try {
			Iterator<?> it = subJSONObject.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				mainJSONObject.put(key, subJSONObject.get(key));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取string类型值
	 * 
	 * @param jObj
	 *            json对象
	 * @param key
	 *            键
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static String getString(JSONObject jObj, String key,
			String defaultValue) {
		// Falls back to the default only when getString throws, as for a missing key.
		String str = defaultValue;
		try {
			str = jObj.getString(key);
		} catch (Exception e) {
		}
		return str;
	}

	public static String getString(JSONObject jObj, String key) {
		try {
			return jObj.getString(key);
		} catch (Exception e) {
			// A missing or unconvertible value surfaces as an unchecked RuntimeException that
			// wraps the JSONException, so callers need no try block.
			throw new RuntimeException(e);
		}

	}

	/**
	 * 获取long类型值
	 * 
	 * @param jObj
	 * @param key
	 *            键
	 * @param defaultValue
	 *            默认值
	 * @return
	 */
	public static long getLong(JSONObject jObj, String key, long defaultValue) {
		long ret = defaultValue;
		try {
			ret = jObj.getLong(key);
		} catch (Exception e) {
		}
		return ret;
	}

	public static long getLong(JSONObject jObj, String key) {
		try {
			return jObj.getLong(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 获取int类型值
	 * 
	 * @param jObj
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(JSONObject jObj, String key, int defaultValue) {
		int ret = defaultValue;
		try {
			ret = jObj.getInt(key);
		} catch (Exception e) {
		}
		return ret;
	}

	public static int getInt(JSONObject jObj, String key) {
		try {
			return jObj.getInt(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 获取object类型值,不建议使用，可能造成混乱
	 * 
	 * @param jObj
	 * @param key
	 * @return
	 */
	public static Object getObject(JSONObject jObj, String key) {
		// Returns null on any failure, so a missing key cannot be told apart from other errors.
		Object o = null;
		try {
			o = jObj.get(key);
		} catch (Exception e) {
		}
		return o;
	}

	/**
	 * 获取object类型值，建议使用
	 * 
	 * @param jObj
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static Object getObject(JSONObject jObj, String key,
			Object defaultValue) {
		Object obj = defaultValue;
		try {
			obj = jObj.get(key);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 获取JSONArray类型值
	 * 
	 * @param jObj
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject jObj, String key,
			JSONArray defaultValue) {
		JSONArray obj = defaultValue;
		try {
			obj = jObj.getJSONArray(key);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * 获取boolean类型值
	 * 
	 * @param jObj
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(JSONObject jObj, String key,
			boolean defaultValue) {
		boolean ret = defaultValue;
		try {
			ret = jObj.getBoolean(key);
		} catch (Exception e) {
		}
		return ret;
	}

	public static void putString(JSONObject jObj, String key, String value) {
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	public static void putInt(JSONObject jObj, String key, int value) {
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	public static void putLong(JSONObject jObj, String key, long value) {
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	public static void putDouble(JSONObject jObj, String key, double value) {
		// org.json rejects NaN and infinite doubles; that exception is dropped and the object is
		// left unchanged.
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	public static void putBoolean(JSONObject jObj, String key, boolean value) {
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	public static void putObject(JSONObject jObj, String key, Object value) {
		try {
			jObj.put(key, value);
		} catch (Exception e) {
		}
	}

	/**
	 * 将bean变为jsonObject
	 * 
	 * @param obj
	 *            要转换的bean
	 * @param convertField
	 *            要转换的字段
	 * @return 转换后的json对象
	 */
	public static JSONObject bean2JSON(Object obj, String[] convertField) {
		JSONObject jObj = new JSONObject();
		try {
			Class<? extends Object> clazz = obj.getClass();
			for (String f : convertField) {

				// getDeclaredField sees only fields declared on the runtime class itself. An
				// inherited field name therefore throws NoSuchFieldException, which is rethrown as
				// a RuntimeException.
				Field field = clazz.getDeclaredField(f);
				field.setAccessible(true);

				jObj.put(f, field.get(obj));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jObj;
	}

	public static Object json2Bean(JSONObject jObj, Class<?> clazz,
			String[] convertField) {
		Object bean = null;
		try {
			// newInstance needs an accessible no-argument constructor on clazz.
			bean = clazz.newInstance();
			for (String f : convertField) {
				// Names absent from the JSON are skipped, so those fields keep the values the
				// constructor set.
				if (jObj.has(f)) {
					Field field = clazz.getDeclaredField(f);
					field.setAccessible(true);
					// Dispatches on the simple type name: int, long, String and double use typed
					// getters. Every other type, such as boolean, gets the raw value from get, and
					// Field.set throws IllegalArgumentException when that value's class does not
					// fit the field.
					String typeName = field.getType().getSimpleName();
					if (typeName.equals("int")) {
						field.set(bean, jObj.getInt(f));
					} else if (typeName.equals("long")) {
						field.set(bean, jObj.getLong(f));
					} else if (typeName.equals("String")) {
						field.set(bean, jObj.getString(f));
					} else if (typeName.equals("double")) {
						field.set(bean, jObj.getDouble(f));
					} else {
						field.set(bean, jObj.get(f));
					}
				}
			}

			return bean;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Demonstration: puts "a" = "aa", parses the serialized text into a second object, then prints
	 * the value followed by both serializations.
	 */
	public static void main(String[] args) {
		JSONObject o = new JSONObject();
		try {
			o.put("a", "aa");
			JSONObject b = new JSONObject(o.toString());
			System.out.println(o.getString("a") + o.toString() + b.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
