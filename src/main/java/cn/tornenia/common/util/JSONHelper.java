package cn.tornenia.common.util;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON相关helper类
 */
public class JSONHelper {

	/**
	 * 将JSONObject转换为字符串
	 * @param o JSONObject对象
	 * @return JSONObject的字符串形式
	 */
	public static String jsonObject2String(JSONObject o) {
		return o.toString();
	}

	/**
	 * 将字符串转换为JSONObject
	 * @param str 字符串形式
	 * @return 如果出错则返回空JSONObject
	 */
	public static JSONObject string2JSONObject(String str) {
		JSONObject object;
		try {
			object = new JSONObject(str);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object;
	}
	
	/**
	 * 将字符串转换为JSONArray
	 * @param str 字符串形式
	 * @return 如果出错则返回空JSONArray
	 */
	public static JSONArray string2JSONArray(String str) {
		JSONArray array;
		try {
			array = new JSONArray(str);
		} catch (Exception e) {
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * 将subJSONObject加入到mainJSONObject的尾部
	 * @param mainJSONObject 主JSONObject
	 * @param subJSONObject 子JSONObject
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})  
	public static void concat(JSONObject mainJSONObject, JSONObject subJSONObject) {
		try {
	        for(Iterator it = subJSONObject.keys(); it.hasNext();) {
	            String key = (String)it.next();
	            mainJSONObject.put(key, subJSONObject.get(key));
	        }
		} catch (Exception e) {
			//nothing to do
		}
	}
	

    /**
     * 将subJSONArray加入到mainJSONArray的尾部
     * @param mainJSONArray 主JSONArray
     * @param subJSONArray 子JSONArray
     */
    public static void concat(JSONArray mainJSONArray, JSONArray subJSONArray) {
        for (int i = 0, n = subJSONArray.length(); i < n; i++) {
            mainJSONArray.put(subJSONArray.opt(i));
        }
    }
	
	
	/**
	 * 以字符串的形式由Json对象中获取数据
	 * @param jObj Json对象
	 * @param key 关键字
	 * @param defaultValue 默认值
	 * @return 返回的字符串，如出错则返回defaultValue
	 */
	public static String getString(JSONObject jObj,String key,String defaultValue){
		String str;
		try {
			str = jObj.getString(key);
		} catch (Exception e) {
			str = defaultValue;
		}
		return str;
	}
    
	/**
	 * 以字符串的形式由Json对象中获取数据
	 * @param jObj Json对象
	 * @param key 关键字
	 */
    public static String getString(JSONObject jObj,String key){
        String str;
        try {
            str = jObj.getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return str;
    }    
    
	/**
     * 以长整型的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回的长整型值，如出错则返回defaultValue
     */
    public static long getLong(JSONObject jObj,String key,long defaultValue){
        long ret;
        try {
        	ret = jObj.getLong(key);
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }
    
    /**
     * 以长整型的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     */    
    public static long getLong(JSONObject jObj,String key){
        long ret;
        try {
            ret = jObj.getLong(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ret;
    }
    
    /**
     * 以整型的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回的整型值，如出错则返回defaultValue
     */
    public static int getInt(JSONObject jObj,String key,int defaultValue){
        int ret;
        try {
            ret = jObj.getInt(key);
        } catch (Exception e) {
            ret = defaultValue;
        }
        return ret;
    }
    
	/**
     * 以整型的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @throws RuntimeException 错误时抛出异常
     */    
    public static int getInt(JSONObject jObj,String key){
        int ret;
        try {
            ret = jObj.getInt(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
       }
        return ret;
    }
    
    /**
     * 以双精度的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回的双精度值，如出错则返回defaultValue
     */    
    public static double getDouble(JSONObject jObj, String key, double defaultValue) {
    	double ret;
    	try {
    		ret = jObj.getDouble(key);
    	} catch (Exception e) {
    		ret = defaultValue;
    	}
    	return ret;
    }
    
    /**
     * 以双精度的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @throws RuntimeException 获取错误时抛出异常
     */    
    public static double getDouble(JSONObject jObj, String key) {
    	double ret;
    	try {
    		ret = jObj.getDouble(key);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    	return ret;
    }    
       
    /**
     * 以object对象取值
     * @param jObj
     * @param key
     * @return 如出错则返回null
     */
    public static Object getObject(JSONObject jObj, String key){
        Object o = null;
        try {
             o = jObj.get(key);
        } catch (Exception e) {
             
        }
        return o;
      
      }
      
      
    public static Object getObject(JSONArray array, int index) {
        JSONObject object = null;
        try {
            object = array.getJSONObject(index);
        } catch (Exception e) {
        }
        return object;
    }
    /**
     * 以对象的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回的对象，如出错则返回defaultValue
     */
    public static Object getObject(JSONObject jObj,String key,Object defaultValue){
    	Object obj;
    	try{
    		obj = jObj.get(key);
    	} catch (Exception e) {
    		obj = defaultValue;
    	}
    	return obj;
    }
        
	public static JSONArray getJSONArray(JSONObject jObj,String key,JSONArray defaultValue){
		JSONArray array;
		try{
			array = jObj.getJSONArray(key);
		} catch (Exception e) {
			array = defaultValue;
		}
		return array;
	}
	
	/**
     * 以布尔类型的形式由Json对象中获取数据
     * @param jObj Json对象
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 返回的布尔值，如出错则返回defaultValue
     */
	public static boolean getBoolean(JSONObject jObj,String key,boolean defaultValue){
		boolean ret;
		try {
			ret = jObj.getBoolean(key);
		} catch (Exception e) {
			ret = defaultValue;
		}
		return ret;
	}
	
	/**
	 * 以String 对象存放到json对像中
	 * @param jObj
	 * @param key
	 * @param value
	 */
	public static void putString(JSONObject jObj,String key,String value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
	/**
     * 以int 对象存放到json对像中
     * @param jObj
     * @param key
     * @param value
     */
    public static void putInt(JSONObject jObj,String key,int value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
    /**
     * 以long 对象存放到json对像中
     * @param jObj
     * @param key
     * @param value
     */
    public static void putLong(JSONObject jObj,String key,long value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
    /**
     * 以double 对象存放到json对像中
     * @param jObj
     * @param key
     * @param value
     */
    public static void putDouble(JSONObject jObj,String key,double value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * 以bolean 对象存放到json对像中
     * @param jObj
     * @param key
     * @param value
     */
    public static void putBoolean(JSONObject jObj,String key,boolean value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
    /**
     * 以 对象存放到json对像中
     * @param jObj
     * @param key
     * @param value
     */
    public static void putObject(JSONObject jObj,String key,Object value){
        try {
            
            jObj.put(key, value);
        } catch (Exception e) {
            
        }
    }
    
	/**
	 * 将对象转为JSONObject对象
	 * @param obj 需要转换的对象
	 * @param convertField 需要转换的字段
	 * @return 转换后的JSONObject对象
	 */
	public static JSONObject bean2JSON(Object obj, String[] convertField) {
		JSONObject jObj = new JSONObject();
		try {
			Class<? extends Object> clazz = obj.getClass();
			for (String f : convertField) {
				Field field = clazz.getDeclaredField(f);
				field.setAccessible(true);
				jObj.put(f, field.get(obj));
			}
			return jObj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 将JSONObject转反射类
	 * @param jObj JSONObject对象
	 * @param clazz 反射类的Class
	 * @param convertField 需要转换的字段
	 * @return 转换后的对象，转换失败时抛出RuntimeException
	 */
	public static <T> T json2Bean(JSONObject jObj,Class<T> clazz,String[] convertField){
		try{
			T bean = clazz.newInstance();
			for(String f : convertField){
				if(jObj.has(f)){
					Field field  = ReflectionUtils.getDeclaredField(bean, f);
					field.setAccessible(true);
					String typeName = field.getType().getSimpleName();
					if(typeName.equals("int")){
						field.set(bean, jObj.getInt(f));
					}else if(typeName.equals("long")){
						field.set(bean, jObj.getLong(f));
					}else if(typeName.equals("String")){
						field.set(bean, jObj.getString(f));
					}else if(typeName.equals("double")) {
						field.set(bean, jObj.getDouble(f));
				    } else{
					    field.set(bean, jObj.get(f));
					}
				}
			}
			return bean;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] args) {
		JSONObject o = new JSONObject();
		try {
			
			o.put("a","aa");
			JSONObject b = new JSONObject(o.toString());
			System.out.println(o.getString("a")+o.toString()+b.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
