/*
 * An empty class with no fields or methods.
 */
package cn.altanor.entity;

public class PubAccount {
}
