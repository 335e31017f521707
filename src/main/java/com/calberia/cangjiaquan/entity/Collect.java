/*
 * A collect record with id, name, photo, start, end, count, people and flag, all strings returned
 * unparsed. TYPE names three list kinds, but no field here stores one, so the kind is held by
 * whatever code holds the enum value.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Collect implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	public enum TYPE
	{
		TYPE_COLLECT_MINE, TYPE_COLLECT_MY_PARTICIPATE, TYPE_COLLECT_LIST
	}

	private String id;
	private String name;
	private String photo;
	private String start;
	private String end;
	private String count;
	private String people;
	private String flag;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getStart()
	{
		return start;
	}

	public String getEnd()
	{
		return end;
	}

	public String getCount()
	{
		return count;
	}

	public String getPeople()
	{
		return people;
	}

	public String getFlag()
	{
		return flag;
	}
}
