package com.calberia.cangjiaquan.entity;

/**
 * 所有实体的公共类型
 */
public interface BaseEntity
{
}
