/*
 * Holds one friend's profile: name, code, photo, phone, user id, a friend string and a list of
 * Collection items, all read through getters.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class FriendInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String code;
	private String photo;
	/**
	 * Stays null unless filled, so callers check it before iterating.
	 */
	private List<Collection> collections;
	private String friend;
	private String userid;
	private String phone;

	public String getName()
	{
		return name;
	}

	public String getCode()
	{
		return code;
	}

	public String getPhoto()
	{
		return photo;
	}

	public List<Collection> getCollections()
	{
		return collections;
	}

	public String getFriend()
	{
		return friend;
	}

	public String getUserid()
	{
		return userid;
	}

	public String getPhone()
	{
		return phone;
	}
}
