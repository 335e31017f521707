/*
 * Holds a list of SellerOrder entries, which have the same fields as UserOrder.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class SellerAllOrder implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SellerOrder> list;

	public List<SellerOrder> getList()
	{
		return list;
	}
}
