/*
 * Serializable holder of one order_info string, which is read-only through getOrder_info.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AliPayOrder implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String order_info;

	public String getOrder_info()
	{
		return order_info;
	}
}
