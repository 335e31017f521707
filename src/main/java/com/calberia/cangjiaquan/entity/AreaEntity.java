/*
 * Region record holding an id, a parent id, a name and a type, as shown in CityArrayAdapter's
 * spinners. parent_id and region_type can be set but have no getters here. Because identity rests
 * on region_id, entries with the same id match in contains, indexOf and hashed collections even
 * when their names differ.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AreaEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String region_id;
	private String parent_id;
	private String region_name;
	private String region_type;

	public String getRegion_id()
	{
		return region_id;
	}

	public void setRegion_id(String region_id)
	{
		this.region_id = region_id;
	}

	public void setParent_id(String parent_id)
	{
		this.parent_id = parent_id;
	}

	public String getRegion_name()
	{
		return region_name;
	}

	public void setRegion_name(String region_name)
	{
		this.region_name = region_name;
	}

	public void setRegion_type(String region_type)
	{
		this.region_type = region_type;
	}

	/**
	 * Equal by region_id alone; two null region_ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof AreaEntity)
		{
			String other = ((AreaEntity) o).region_id;
			return region_id == null ? other == null : region_id.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// This matches equals: a null region_id hashes to zero, so an entry with a null id finds
		// another entry with a null id.
		return region_id == null ? 0 : region_id.hashCode();
	}
}
