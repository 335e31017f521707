/*
 * One page of circles: a string total and CircleItem rows, each holding name, circleid, node and
 * photo. Nothing is settable, so every value comes from mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class CircleList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<CircleItem> list;

	public String getTotal()
	{
		return total;
	}

	public List<CircleItem> getList()
	{
		return list;
	}

	/**
	 * A read-only row; its circleid uses the same field name as CircleInfo's header.
	 */
	public static class CircleItem implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String name;
		private String circleid;
		private String node;
		private String photo;

		public String getName()
		{
			return name;
		}

		public String getCircleid()
		{
			return circleid;
		}

		public String getNode()
		{
			return node;
		}

		public String getPhoto()
		{
			return photo;
		}
	}
}
