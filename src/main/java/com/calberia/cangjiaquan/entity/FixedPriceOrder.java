/*
 * Carries one order_id string, exposed only through its getter, with no setter.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class FixedPriceOrder implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String order_id;

	public String getOrder_id()
	{
		return order_id;
	}
}
