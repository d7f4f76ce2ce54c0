package cn.altanor.entity;

/**
 * 所有数据实体基类
 */
public class BaseEntity {
}
