/*
 * Serializable BaseEntity pairing a collection id with a list of Image objects. Equality and hash
 * are value-based over both fields, so the list's contents decide the outcome along with the id.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionPhoto implements BaseEntity, Serializable
{

	private static final long	serialVersionUID	= 1L;
	private String				collection_id;
	private ArrayList<Image>	list;
	
	public String getCollection_id()
	{
		return collection_id;
	}
	public void setCollection_id(String collection_id)
	{
		this.collection_id = collection_id;
	}
	public ArrayList<Image> getList()
	{
		return list;
	}
	public void setList(ArrayList<Image> list)
	{
		this.list = list;
	}
	/**
	 * The list's part comes from ArrayList.hashCode, which combines the hash of each Image in
	 * order.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((collection_id == null) ? 0 : collection_id.hashCode());
		result = prime * result + ((list == null) ? 0 : list.hashCode());
		return result;
	}
	/**
	 * ArrayList.equals compares the images pairwise in order, so the same images in a different
	 * order make the two objects unequal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CollectionPhoto other = (CollectionPhoto) obj;
		if (collection_id == null)
		{
			if (other.collection_id != null) return false;
		}
		else if (!collection_id.equals(other.collection_id)) return false;
		if (list == null)
		{
			if (other.list != null) return false;
		}
		else if (!list.equals(other.list)) return false;
		return true;
	}
	@Override
	public String toString()
	{
		return "CollectionPhoto [collection_id=" + collection_id + ", list=" + list + "]";
	}
}
