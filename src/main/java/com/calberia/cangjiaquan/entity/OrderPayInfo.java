/*
 * Holds an order's payment details as text: photo, name, fixed_price, phone, address, collection,
 * order, date, price and remind. Only remind has a setter, so it is the one field a caller can
 * change after parsing.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class OrderPayInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String photo;
	private String name;
	private String fixed_price;
	private String phone;
	private String address;
	private String collection;
	private String order;
	private String date;
	/**
	 * price and fixed_price are separate fields; neither is derived from the other here.
	 */
	private String price;
	private String remind;

	public String getPhoto()
	{
		return photo;
	}

	public String getName()
	{
		return name;
	}

	public String getFixed_price()
	{
		return fixed_price;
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

	public String getRemind()
	{
		return remind;
	}

	public void setRemind(String remind)
	{
		this.remind = remind;
	}
}
