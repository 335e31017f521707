/*
 * Holds a list of UserOrder entries, read-only and null until filled.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;

public class UserAllOrder implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private List<UserOrder> list;

	public List<UserOrder> getList()
	{
		return list;
	}
}
