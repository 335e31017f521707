/*
 * Pairs a phone string with an int id, both settable. Equality and hash use phone only, so a set
 * keeps one item per phone whatever its id.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class NotificationItem implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String phone;
	private int id;

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Equal by phone alone; two null phones are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof NotificationItem)
		{
			String other = ((NotificationItem) o).phone;
			return phone == null ? other == null : phone.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Kept consistent with equals. Changing phone while the item is in a HashSet, or is a
		// HashMap key, leaves it in the wrong bucket.
		return phone == null ? 0 : phone.hashCode();
	}
}
