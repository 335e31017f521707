/*
 * Holds the result list of FocusUser records, each with a user id, name, photo and friend string
 * read through getters.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mapped from the whole envelope: the users sit in "result".
 */
public class FocusUserList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless filled, so callers check it before iterating.
	 */
	private ArrayList<FocusUser> result;

	public ArrayList<FocusUser> getResult()
	{
		return result;
	}

	public static class FocusUser implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String userid;
		private String name;
		private String photo;
		private String friend;

		public String getUserid()
		{
			return userid;
		}

		public String getName()
		{
			return name;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getFriend()
		{
			return friend;
		}

		/**
		 * friend is the one field a caller may change after parsing, and the change lives only in
		 * this object.
		 */
		public void setFriend(String friend)
		{
			this.friend = friend;
		}
	}
}
