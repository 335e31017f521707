/*
 * Same shape as MyCollection: a text total and a Collection list, both read-only and null until
 * filled.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class MyFocusedCollection implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<Collection> list;

	public String getTotal()
	{
		return total;
	}

	public List<Collection> getList()
	{
		return list;
	}
}
