/*
 * An auction with its start and end text, desc, before and next strings, and the AuctionEntity
 * rows in it. Every field is read-only, so values come only from mapping; nothing here parses
 * start or end, which stay raw strings.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class AuctionAuctionList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String start;
	private String end;
	private String desc;
	private String before;
	private String next;
	private List<AuctionEntity> list;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getStart()
	{
		return start;
	}

	public String getEnd()
	{
		return end;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getBefore()
	{
		return before;
	}

	public String getNext()
	{
		return next;
	}

	public List<AuctionEntity> getList()
	{
		return list;
	}
}
