package cn.tornenia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表主键注释<br/>
 * 用在方法或属性上 
 */
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.METHOD, ElementType.FIELD})

public @interface Id {	
	/**
	 * 是否为整型主键(以标识是否是rowid)
	 * @return 是否为整型主键
	 */
	boolean autoIncrement() default false;	
}
