/*
 * Empty common supertype extended by entity classes such as ChatEntity and ClubInfo.
 */
package cn.tornenia.entity;

public class BaseEntity {
    
}
