/*
 * Holds a total and a list of FriendNewItem rows, each with a photo, name, comment, state and
 * friend string.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class FriendNew implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * total is text, not a number; CommonUtils.valueOf turns it into an int and gives 0 when it is
	 * missing or malformed.
	 */
	private String total;
	private List<FriendNewItem> list;

	public String getTotal()
	{
		return total;
	}

	public List<FriendNewItem> getList()
	{
		return list;
	}

	public static class FriendNewItem implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String photo;
		private String name;
		private String comment;
		private String state;
		private String friend;

		public String getPhoto()
		{
			return photo;
		}

		public String getName()
		{
			return name;
		}

		public String getComment()
		{
			return comment;
		}

		public String getState()
		{
			return state;
		}

		public String getFriend()
		{
			return friend;
		}
	}
}
