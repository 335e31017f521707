/*
 * Holds one chat message: avatar, nick, from, timestamp, user, anonymity, body, brand, price and
 * maxprice strings, plus a history flag. Every field except maxprice has a setter, so a message
 * can be built or edited field by field. maxprice can only be read.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

/**
 * A chat message as ReceiveMessageService hands it on; not calberia.cms.view.ReceiveMessage.
 */
public class ReceiveMessage implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nick;
	private String from;
	/**
	 * timestamp is text here, unlike the long timeStamp in MessageList.Message, so parse it before
	 * comparing times.
	 */
	private String timestamp;
	private String user;
	private String anonymity;
	private String body;
	private String brand;
	/**
	 * price and maxprice are separate strings; setting price does not touch maxprice.
	 */
	private String price;
	private String maxprice;
	/**
	 * A primitive boolean, so it is false until setHistory(true) is called.
	 */
	private boolean history;

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getNick()
	{
		return nick;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getAnonymity()
	{
		return anonymity;
	}

	public void setAnonymity(String anonymity)
	{
		this.anonymity = anonymity;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getBrand()
	{
		return brand;
	}

	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getMaxprice()
	{
		return maxprice;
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
