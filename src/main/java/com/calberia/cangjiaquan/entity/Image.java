/*
 * Carries photo, state and collection strings, all read-only. state is kept as text, not parsed.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Image implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String photo;
	private String state;
	private String collection;

	public String getPhoto()
	{
		return photo;
	}

	public String getState()
	{
		return state;
	}

	public String getCollection()
	{
		return collection;
	}
}
