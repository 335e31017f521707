/*
 * Holds a total and a list of HomeItem entries. Each entry is an id plus user, nickname, avatar,
 * title, creation date, attribute, type, summary, photo and auction strings, all read through
 * getters with no setters.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class Home implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * total is text; CommonUtils.valueOf gives 0 for a missing or malformed value.
	 */
	private String total;
	private List<HomeItem> list;

	public String getTotal()
	{
		return total;
	}

	public List<HomeItem> getList()
	{
		return list;
	}

	public static class HomeItem implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String id;
		private String user;
		private String nickname;
		private String avatar;
		private String title;
		private String createdate;
		private String attribute;
		/**
		 * type and attribute are free strings, and nothing here checks them against a fixed set of
		 * values.
		 */
		private String type;
		private String summary;
		private String photo;
		private String auction;

		public String getId()
		{
			return id;
		}

		public String getUser()
		{
			return user;
		}

		public String getNickname()
		{
			return nickname;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public String getTitle()
		{
			return title;
		}

		public String getCreatedate()
		{
			return createdate;
		}

		public String getAttribute()
		{
			return attribute;
		}

		public String getType()
		{
			return type;
		}

		public String getSummary()
		{
			return summary;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getAuction()
		{
			return auction;
		}
	}
}
