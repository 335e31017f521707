/*
 * Holds a single id string, read-only and filled only by mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class CollectionExist implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId()
	{
		return id;
	}
}
