/*
 * One category entry with a form_id and a name, both read-only strings set by mapping.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class CategoryEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String form_id;
	private String name;

	public String getForm_id()
	{
		return form_id;
	}

	public String getName()
	{
		return name;
	}
}
