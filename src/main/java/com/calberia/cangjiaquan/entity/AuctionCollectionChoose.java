/*
 * Serializable holder of two string values, collect and collection, typed as a BaseEntity and
 * exposed through plain getters and setters.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AuctionCollectionChoose implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 8233337120042435667L;
	private String collect;
	private String collection;

	public String getCollect()
	{
		return collect;
	}

	public void setCollect(String collect)
	{
		this.collect = collect;
	}

	public String getCollection()
	{
		return collection;
	}

	public void setCollection(String collection)
	{
		this.collection = collection;
	}

}
