/*
 * A record of id, name and node strings, all read-only and filled only by mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class CircleAdd implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String node;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getNode()
	{
		return node;
	}
}
