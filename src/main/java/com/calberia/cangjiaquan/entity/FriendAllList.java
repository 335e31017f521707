/*
 * Holds a list of FriendAll contacts, each with a user id, name, phone and pinyin string.
 * FriendAll also implements IContentItem, so the same objects can be passed wherever that
 * interface is taken.
 */
package com.calberia.cangjiaquan.entity;

import com.calberia.cangjiaquan.view.searchview.IContentItem;
import java.io.Serializable;
import java.util.List;

/**
 * Mapped from the whole envelope.
 */
public class FriendAllList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until filled, so a caller iterating it checks for null first.
	 */
	private List<FriendAll> list;

	public List<FriendAll> getList()
	{
		return list;
	}

	public static class FriendAll implements BaseEntity, Serializable, IContentItem
	{
		private static final long serialVersionUID = 1L;

		private String user_id;
		private String name;
		private String phone;
		private String pinyin;

		public String getUser_id()
		{
			return user_id;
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
		 * pinyin is the one field open to change after parsing; user id, name and phone stay as
		 * read.
		 */
		public void setPinYin(String pinyin)
		{
			this.pinyin = pinyin;
		}
	}
}
