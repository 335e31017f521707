/*
 * Wraps one id string. equals and hashCode both use only id, so Id objects work as keys in sets
 * and maps.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Id implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId()
	{
		return id;
	}

	/**
	 * Equal by id alone; two null ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Id)
		{
			String other = ((Id) o).id;
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to 0, which matches equals on null ids.
		return id == null ? 0 : id.hashCode();
	}
}
