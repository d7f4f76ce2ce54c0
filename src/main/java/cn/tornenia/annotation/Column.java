/*
 * Runtime-retained marker for a field or method that maps to a database column: it gives the
 * column name, a ColumnType, and whether the column is shown in simple queries (false unless set).
 */
package cn.tornenia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表列注释<br/>
 * 用在方法或属性上 
 */
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Column {
	/**
	 * 数据库表列名
	 * @return 数据库表列名
	 */
	String name();
	/**
	 * 列的数据类型
	 * @return 列的数据类型
	 */
	ColumnType type();
	boolean inSimple() default false; //是否显示在简单查询中
}
