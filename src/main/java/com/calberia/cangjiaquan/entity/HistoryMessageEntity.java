/*
 * Holds one page of HisMessage records with its page number and total. Each record carries a
 * creation date, sender user id, photo, body and nick, all read-only.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryMessageEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * page and total are ints, so a value that is never filled reads as 0 rather than null.
	 */
	private int page;
	private int total;
	private ArrayList<HisMessage> list;

	public int getPage()
	{
		return page;
	}

	public int getTotal()
	{
		return total;
	}

	public ArrayList<HisMessage> getList()
	{
		return list;
	}

	public static class HisMessage implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String createdate;
		private String user_id;
		private String photo;
		private String body;
		private String nick;

		public String getCreatedate()
		{
			return createdate;
		}

		public String getUser_id()
		{
			return user_id;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getBody()
		{
			return body;
		}

		public String getNick()
		{
			return nick;
		}
	}
}
