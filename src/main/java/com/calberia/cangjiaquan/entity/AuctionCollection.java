/*
 * A mutable row describing one collection inside an auction, filled through setters. Every text
 * value, trade_price included, stays a raw string that is never parsed here.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AuctionCollection implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String collection;
	private String type;
	private String title;
	private String start;
	private String summary;
	private String brand;
	private String avatar;
	private String photo;
	private String trade_price;
	/**
	 * A primitive, so a new object reads false until setHistory is called; it is never null as a
	 * Boolean could be.
	 */
	private boolean history;

	public String getCollection()
	{
		return collection;
	}

	public void setCollection(String collection)
	{
		this.collection = collection;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getStart()
	{
		return start;
	}

	public void setStart(String start)
	{
		this.start = start;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	/**
	 * brand and avatar can be written, but this class has no getter for either, so they are
	 * reachable only through serialization or reflection.
	 */
	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public String getTrade_price()
	{
		return trade_price;
	}

	public void setTrade_price(String trade_price)
	{
		this.trade_price = trade_price;
	}

	public boolean isHistory()
	{
		return history;
	}

	public void setHistory(boolean history)
	{
		this.history = history;
	}
}
