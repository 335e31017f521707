/*
 * Holds a list of CollectionFriend entries, each with a user id, name, phone and pinyin. The
 * entries implement IContentItem too, so they can go wherever that interface is taken.
 */
package com.calberia.cangjiaquan.entity;

import com.calberia.cangjiaquan.view.searchview.IContentItem;
import java.io.Serializable;
import java.util.List;

/**
 * Mapped from the whole envelope.
 */
public class FriendMine implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until filled; check before iterating.
	 */
	private List<CollectionFriend> list;

	public List<CollectionFriend> getList()
	{
		return list;
	}

	public static class CollectionFriend implements BaseEntity, Serializable, IContentItem
	{
		private static final long serialVersionUID = 1L;

		private String userid;
		private String name;
		private String phone;
		private String pinyin;

		public String getUserid()
		{
			return userid;
		}

		public String getName()
		{
			return name;
		}

		public String getPhone()
		{
			return phone;
		}

		public String getPinyin()
		{
			return pinyin;
		}

		/**
		 * pinyin is the only field a caller may set after parsing; the other three stay as read.
		 */
		public void setPinyin(String pinyin)
		{
			this.pinyin = pinyin;
		}
	}
}
