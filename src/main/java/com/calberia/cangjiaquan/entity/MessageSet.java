/*
 * Carries two read-only strings, sound and shake, kept as text rather than booleans.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class MessageSet implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String sound;
	private String shake;

	public String getSound()
	{
		return sound;
	}

	public String getShake()
	{
		return shake;
	}
}
