/*
 * Holds a string total and a list of Auction rows, the same shape as AuctionAll, with getters
 * only.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class AuctionMine implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<Auction> list;

	public String getTotal()
	{
		return total;
	}

	public List<Auction> getList()
	{
		return list;
	}
}
