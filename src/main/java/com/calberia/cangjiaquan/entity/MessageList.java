/*
 * Holds a list of Message entries, each a conversation row. A row has type, name, phone, id, node,
 * avatar, body, creation date and count strings plus a long timeStamp. body, createdate, count and
 * timeStamp have setters, so a row can be updated in place; the rest stay as read.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until filled, so callers check it before iterating or sorting.
	 */
	private ArrayList<Message> list;

	public ArrayList<Message> getList()
	{
		return list;
	}

	public static class Message implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String type;
		private String name;
		private String phone;
		private String id;
		private String node;
		private String avatar;
		private String body;
		private String createdate;
		private String count;
		/**
		 * A long, so it is 0 until setTimeStamp is called. Unlike the text fields, it compares
		 * numerically.
		 */
		private long timeStamp;

		public String getType()
		{
			return type;
		}

		public String getName()
		{
			return name;
		}

		public String getPhone()
		{
			return phone;
		}

		public String getId()
		{
			return id;
		}

		public String getNode()
		{
			return node;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public String getBody()
		{
			return body;
		}

		public void setBody(String body)
		{
			this.body = body;
		}

		public String getCreatedate()
		{
			return createdate;
		}

		public void setCreatedate(String createdate)
		{
			this.createdate = createdate;
		}

		public String getCount()
		{
			return count;
		}

		public void setCount(String count)
		{
			this.count = count;
		}

		public long getTimeStamp()
		{
			return timeStamp;
		}

		public void setTimeStamp(long timeStamp)
		{
			this.timeStamp = timeStamp;
		}
	}
}
