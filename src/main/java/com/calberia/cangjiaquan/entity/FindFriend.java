/*
 * A page of FindFriendItem rows with a string total; each row holds user_id, name, nick, photo and
 * friend strings. friend is kept as text, not a boolean, and no field has a setter, so every value
 * comes from mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class FindFriend implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<FindFriendItem> list;

	public String getTotal()
	{
		return total;
	}

	public List<FindFriendItem> getList()
	{
		return list;
	}

	public static class FindFriendItem implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String user_id;
		private String name;
		private String nick;
		private String photo;
		private String friend;

		public String getUser_id()
		{
			return user_id;
		}

		public String getName()
		{
			return name;
		}

		public String getNick()
		{
			return nick;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getFriend()
		{
			return friend;
		}
	}
}
