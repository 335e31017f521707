/*
 * Serializable BaseEntity wrapping a list of CategoryFieldEntity objects; the list is stored and
 * returned as given and stays null until set.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryFilelds implements Serializable,BaseEntity
{
	private static final long serialVersionUID = 2243452079417688097L;
	private List<CategoryFieldEntity> list;

	public List<CategoryFieldEntity> getList()
	{
		return list;
	}

	public void setList( List<CategoryFieldEntity> list )
	{
		this.list = list;
	}

	
}
