/*
 * Holds a text total and a list of Coin entries, each with desc, coin amount and creation date
 * strings.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class UserCoinHistory implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private List<Coin> list;

	public String getTotal()
	{
		return total;
	}

	public List<Coin> getList()
	{
		return list;
	}

	public static class Coin implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String desc;
		/**
		 * coin is text; parse it before summing, since this class has no numeric field.
		 */
		private String coin;
		private String createdate;

		public String getDesc()
		{
			return desc;
		}

		public String getCoin()
		{
			return coin;
		}

		public String getCreatedate()
		{
			return createdate;
		}
	}
}
