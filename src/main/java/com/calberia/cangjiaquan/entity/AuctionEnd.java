/*
 * A finished auction's summary: id, name and photo, plus total and count as unparsed strings. With
 * no setters, values arrive only through mapping or deserialization.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AuctionEnd implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	private String total;
	private String count;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getTotal()
	{
		return total;
	}

	public String getCount()
	{
		return count;
	}
}
