/*
 * Wraps a list of CategoryEntity rows; the list is filled only by mapping and returned as stored.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private List<CategoryEntity> list;

	public List<CategoryEntity> getList()
	{
		return list;
	}
}
