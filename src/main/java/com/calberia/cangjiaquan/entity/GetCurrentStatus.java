/*
 * Carries three read-only strings: maxprice, name and collection. maxprice is text, so any
 * comparison needs it parsed first.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class GetCurrentStatus implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String maxprice;
	private String name;
	private String collection;

	public String getMaxprice()
	{
		return maxprice;
	}

	public String getName()
	{
		return name;
	}

	public String getCollection()
	{
		return collection;
	}
}
