/*
 * Builds an outgoing chat message through ten setters: phone, user, collection, avatar, auction,
 * body, brand, nick, price and circle_id. There are no getters, so only serialization reads the
 * values.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

/**
 * Turned into the JSONObject TideChatManager reads with param.get: every key starts as "" so Gson never drops it.
 */
public class SendMessage implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as an empty string. A setter given null replaces that with null, and Gson
	 * by default omits null fields, so pass "" for an unknown value to keep its key.
	 */
	private String phone = "";
	private String user = "";
	private String collection = "";
	private String avatar = "";
	private String auction = "";
	private String body = "";
	private String brand = "";
	private String nick = "";
	private String price = "";
	private String circle_id = "";

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setCollection(String collection)
	{
		this.collection = collection;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public void setAuction(String auction)
	{
		this.auction = auction;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setCircle_id(String circle_id)
	{
		this.circle_id = circle_id;
	}
}
