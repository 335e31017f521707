/*
 * A page of auction history messages: page and total are ints, and list holds AuctionHisMessage
 * rows in order. Each row carries a creation date, sender fields and item details as plain
 * strings, anonymity and price included. None of these is parsed and none has a setter, so every
 * value comes from mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AuctionHistoryMessageEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ints, so a page or total that is never set reads 0 rather than null.
	 */
	private int page;
	private int total;
	private ArrayList<AuctionHisMessage> list;

	public int getPage()
	{
		return page;
	}

	public int getTotal()
	{
		return total;
	}

	public ArrayList<AuctionHisMessage> getList()
	{
		return list;
	}

	/**
	 * A read-only row; any field that mapping does not fill stays null, and the getters hand that
	 * null straight back.
	 */
	public static class AuctionHisMessage implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String createdate;
		private String type;
		private String userid;
		private String avatar;
		private String body;
		private String anonymity;
		private String nick;
		private String brand;
		private String price;
		private String photo;
		private String desc;
		private String title;
		private String start;
		private String collection;

		public String getCreatedate()
		{
			return createdate;
		}

		public String getType()
		{
			return type;
		}

		public String getUserid()
		{
			return userid;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public String getBody()
		{
			return body;
		}

		public String getAnonymity()
		{
			return anonymity;
		}

		public String getNick()
		{
			return nick;
		}

		public String getBrand()
		{
			return brand;
		}

		public String getPrice()
		{
			return price;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getDesc()
		{
			return desc;
		}

		public String getTitle()
		{
			return title;
		}

		public String getStart()
		{
			return start;
		}

		public String getCollection()
		{
			return collection;
		}
	}
}
