/*
 * Serializable BaseEntity wrapping a list of Id objects under result, with equality and hash based
 * on that list.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class IdList implements BaseEntity, Serializable
{
	private static final long	serialVersionUID	= 1L;

	private ArrayList<Id>			result;
	
	public ArrayList<Id> getResult()
	{
		return result;
	}

	public void setResult(ArrayList<Id> result)
	{
		this.result = result;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// this.result is required because the local variable result shadows the field.
		result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
		return result;
	}

	/**
	 * Equal when both lists are null or ArrayList.equals holds, which compares elements in order.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		IdList other = (IdList) obj;
		if (result == null)
		{
			if (other.result != null) return false;
		}
		else if (!result.equals(other.result)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "IdList [result=" + result + "]";
	}
	

}
