/*
 * Details of one collect: name, end, desc, owners and number strings plus its CollectCollection
 * items, all read-only. As with AuctionInfo, its items can be turned into Collection objects
 * through Collection.convert.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class CollectInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String end;
	private String desc;
	private String owners;
	private String number;
	private List<CollectCollection> collections;

	public String getName()
	{
		return name;
	}

	public String getEnd()
	{
		return end;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getOwners()
	{
		return owners;
	}

	public String getNumber()
	{
		return number;
	}

	public List<CollectCollection> getCollections()
	{
		return collections;
	}
}
