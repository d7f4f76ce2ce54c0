/*
 * The three storage types a Column can declare.
 */
package cn.altanor.annotation;

public enum ColumnType {
	INTEGER, TEXT, REAL
}
