/*
 * A string total with a list of Collect rows rather than auctions; both fields are filled only by
 * mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class AuctionPreviewList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<Collect> list;

	public String getTotal()
	{
		return total;
	}

	public List<Collect> getList()
	{
		return list;
	}
}
