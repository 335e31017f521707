/*
 * Pairs a string total with a list of AuctionEnd rows; the getter returns the stored list itself,
 * not a copy.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Mapped from the whole envelope.
 */
public class AuctionEndList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<AuctionEnd> list;

	public String getTotal()
	{
		return total;
	}

	public List<AuctionEnd> getList()
	{
		return list;
	}
}
