/*
 * Runtime-readable marker that gives a field or method a database column name and ColumnType, with
 * an inSimple flag that defaults to false.
 */
package cn.altanor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	 String name(); 
	 ColumnType type(); 
	 boolean inSimple() default false;
}
