/*
 * Carries type, nick and from strings, all read-only. type is text, so callers compare it with
 * equals.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class PushMessage implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String type;
	private String nick;
	private String from;

	public String getType()
	{
		return type;
	}

	public String getNick()
	{
		return nick;
	}

	public String getFrom()
	{
		return from;
	}
}
