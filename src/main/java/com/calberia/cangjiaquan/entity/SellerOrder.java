package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class SellerOrder implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String state;
	private String desc;
	private String name;
	private String price;
	private String photo;
	private String orderid;

	public String getState()
	{
		return state;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getName()
	{
		return name;
	}

	public String getPrice()
	{
		return price;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getOrderid()
	{
		return orderid;
	}
}
