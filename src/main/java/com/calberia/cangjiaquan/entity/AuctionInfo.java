/*
 * An auction's name, start, description and the CollectCollection items in it, all read-only;
 * Collection.convert can turn that item list into Collection objects.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class AuctionInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String start;
	private String desc;
	private List<CollectCollection> collections;

	public String getName()
	{
		return name;
	}

	public String getStart()
	{
		return start;
	}

	public String getDesc()
	{
		return desc;
	}

	public List<CollectCollection> getCollections()
	{
		return collections;
	}
}
