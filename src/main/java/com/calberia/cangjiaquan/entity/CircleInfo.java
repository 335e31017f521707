/*
 * A circle's header (name, photo, owner, circleid) plus a list of CircleInfoUser rows, all
 * read-only except each row's tag.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class CircleInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String photo;
	private String owner;
	private String circleid;
	private List<CircleInfoUser> list;

	public String getName()
	{
		return name;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getCircleid()
	{
		return circleid;
	}

	public List<CircleInfoUser> getList()
	{
		return list;
	}

	/**
	 * A user row whose id, name and photo come from mapping; tag alone has a setter, so a caller
	 * can mark a row after loading without touching the rest.
	 */
	public static class CircleInfoUser implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String photo;
		private String tag;

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getPhoto()
		{
			return photo;
		}

		public String getTag()
		{
			return tag;
		}

		public void setTag(String tag)
		{
			this.tag = tag;
		}
	}
}
