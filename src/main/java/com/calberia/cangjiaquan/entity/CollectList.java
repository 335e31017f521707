/*
 * A string total and an ArrayList of Collect rows in a field named collects, unlike the list field
 * of CollectSearch; both are read-only.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectList implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String total;
	private ArrayList<Collect> collects;

	public String getTotal()
	{
		return total;
	}

	public ArrayList<Collect> getCollects()
	{
		return collects;
	}
}
