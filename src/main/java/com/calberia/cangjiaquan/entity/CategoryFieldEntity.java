/*
 * Describes one field of a category form through its name, description, type, style, option string
 * and unit, all read-only. Only value has a setter, so a caller can record an entry in it while
 * the rest stays as mapped; option is kept as one string and never split here.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class CategoryFieldEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String field_name;
	private String field_desc;
	private String type;
	private String style;
	private String option;
	private String unit;
	private String value;

	public String getField_name()
	{
		return field_name;
	}

	public String getField_desc()
	{
		return field_desc;
	}

	public String getType()
	{
		return type;
	}

	public String getStyle()
	{
		return style;
	}

	public String getOption()
	{
		return option;
	}

	public String getUnit()
	{
		return unit;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
