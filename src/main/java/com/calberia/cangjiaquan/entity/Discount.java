/*
 * A list of DiscountItem rows, each holding type, discount and desc as strings. The discount value
 * is never parsed here, so any arithmetic on it happens elsewhere, and no field is settable.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class Discount implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private List<DiscountItem> list;

	public List<DiscountItem> getList()
	{
		return list;
	}

	public static class DiscountItem implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String type;
		private String discount;
		private String desc;

		public String getType()
		{
			return type;
		}

		public String getDiscount()
		{
			return discount;
		}

		public String getDesc()
		{
			return desc;
		}
	}
}
