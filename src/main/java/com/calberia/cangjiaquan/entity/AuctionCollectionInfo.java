/*
 * Read-only detail of one auction item: text fields, a list of Image photos and an ArrayList of
 * related Auction records, all filled by mapping, since only displayLoadMore has a setter. The
 * list getters return the stored lists themselves, so changes a caller makes to them show up in
 * this object.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * displayLoadMore is a local flag; it starts true also when Gson builds the object (no-arg constructor).
 */
public class AuctionCollectionInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String before;
	private String next;
	private String photo;
	private String name;
	private String bid;
	private String value;
	private String complete;
	private String desc;
	private String url;
	private List<Image> photos;
	private ArrayList<Auction> collections;
	/**
	 * The only writable field; changing it touches no other state in the object.
	 */
	private boolean displayLoadMore = true;

	public String getId()
	{
		return id;
	}

	public String getBefore()
	{
		return before;
	}

	public String getNext()
	{
		return next;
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

	public String getComplete()
	{
		return complete;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getUrl()
	{
		return url;
	}

	public List<Image> getPhotos()
	{
		return photos;
	}

	public ArrayList<Auction> getCollections()
	{
		return collections;
	}

	public boolean isDisplayLoadMore()
	{
		return displayLoadMore;
	}

	public void setDisplayLoadMore(boolean displayLoadMore)
	{
		this.displayLoadMore = displayLoadMore;
	}
}
