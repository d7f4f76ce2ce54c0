/*
 * Walks from the object's own class up the superclass chain, stopping before Object. It returns
 * the first declared field with the given name, private fields included.
 */
package cn.tornenia.common.util;

import java.lang.reflect.Field;

/**
 * 反射工具.
 */
public class ReflectionUtils {

	/**
	 * 在对象的类及其父类中查找声明的属性，找不到时返回null.
	 */
	public static Field getDeclaredField(Object object, String fieldName) {
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				return clazz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}
}
