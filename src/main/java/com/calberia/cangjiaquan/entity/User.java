/*
 * Carries a user's avatar, userid and user_name, all read-only and null until filled.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class User implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String userid;
	private String user_name;

	public String getAvatar()
	{
		return avatar;
	}

	public String getUserid()
	{
		return userid;
	}

	public String getUser_name()
	{
		return user_name;
	}
}
