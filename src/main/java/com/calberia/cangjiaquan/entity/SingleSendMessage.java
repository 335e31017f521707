/*
 * Carries one single-chat message: id, avatar, message, nick and timestamp, each with a getter and
 * a setter, so it can be filled field by field.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class SingleSendMessage implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String avatar;
	private String message;
	private String nick;
	/**
	 * timestamp is text, and nothing here checks its format, so a caller parses it before
	 * comparing or sorting times.
	 */
	private String timestamp;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getNick()
	{
		return nick;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}
}
