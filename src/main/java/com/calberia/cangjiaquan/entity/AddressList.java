/*
 * Serializable wrapper around a list of Address entries. getList returns the stored list itself,
 * not a copy, so it may be null.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<Address> list;

	public ArrayList<Address> getList()
	{
		return list;
	}
}
