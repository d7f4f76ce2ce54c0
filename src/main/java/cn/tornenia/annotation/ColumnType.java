package cn.tornenia.annotation;

/**
 * 数据库表列类型枚举
 */
public enum ColumnType {
	/**
	 * Column.type() can only be one of these three values.
	 */
	INTEGER,	//表示整型
	TEXT,		//表示文本型
	REAL		//表示实数
}
