/*
 * Holds the read-only details of one order as text: logistics and logistics_order, then photo,
 * name, phone, address, collection, order, date and price. Every value is a string. Parse price,
 * for example into a BigDecimal for CommonUtils.formatBigDecimalTo2, before showing it with two
 * decimals.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class OrderConfirmInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String logistics;
	private String logistics_order;
	private String photo;
	private String name;
	private String phone;
	private String address;
	private String collection;
	private String order;
	private String date;
	private String price;

	public String getLogistics()
	{
		return logistics;
	}

	public String getLogistics_order()
	{
		return logistics_order;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getName()
	{
		return name;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCollection()
	{
		return collection;
	}

	public String getOrder()
	{
		return order;
	}

	public String getDate()
	{
		return date;
	}

	public String getPrice()
	{
		return price;
	}
}
