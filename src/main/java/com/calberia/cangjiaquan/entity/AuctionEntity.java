/*
 * One lot in an auction list, holding id, photo, name, bid, value, state and a state image as
 * strings. Only depute can be changed after mapping; the other fields have getters alone.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class AuctionEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String photo;
	private String name;
	private String bid;
	private String value;
	private String depute;
	private String state;
	private String state_image;

	public String getId()
	{
		return id;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getName()
	{
		return name;
	}

	public String getBid()
	{
		return bid;
	}

	public String getValue()
	{
		return value;
	}

	public String getDepute()
	{
		return depute;
	}

	/**
	 * The only setter here, so depute is the one value a caller can overwrite locally.
	 */
	public void setDepute(String depute)
	{
		this.depute = depute;
	}

	public String getState()
	{
		return state;
	}

	public String getState_image()
	{
		return state_image;
	}
}
