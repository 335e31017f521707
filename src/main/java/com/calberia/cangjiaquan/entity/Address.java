/*
 * Serializable address record with name, phone, city, street and a default flag kept as a string.
 * Because identity rests on the id, two entries with the same id but different details count as
 * one in sets, maps and list lookups.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Address implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private String city;
	private String street;
	private String isDefault;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getCity()
	{
		return city;
	}

	public String getStreet()
	{
		return street;
	}

	public String getIsDefault()
	{
		return isDefault;
	}

	/**
	 * Equal by id alone; two null ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Address)
		{
			String other = ((Address) o).id;
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to zero, which matches equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}
}
