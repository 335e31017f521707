/*
 * Pairs an id with a photo string. equals and hashCode use only id, so two uploads with the same
 * id count as one in a set even if their photos differ.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class UploadPhoto implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String photo;

	public String getId()
	{
		return id;
	}

	public String getPhoto()
	{
		return photo;
	}

	/**
	 * Equal by id alone; two null ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof UploadPhoto)
		{
			String other = ((UploadPhoto) o).id;
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}
}
