/*
 * The full detail of one collection: price fields, description, images, the focus value and focus
 * users, linked circles, and owner and contact fields. All of these are read-only strings or lists
 * filled by mapping. Flags such as is_fixed_price and has_focus are kept as strings, so callers
 * compare text rather than booleans.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * displayLoadMore is a local flag; it starts true also when Gson builds the object (no-arg constructor).
 */
public class CollectionInfo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String collection_id;
	private String name;
	private String photo;
	private String price;
	private String fixed_price;
	/**
	 * A string rather than a boolean; any reading of it as a flag happens outside this class.
	 */
	private String is_fixed_price;
	private String desc;
	private List<Image> images;
	private String focus;
	/**
	 * focus_users and circles are declared as ArrayList, and their getters return those lists
	 * themselves rather than copies.
	 */
	private ArrayList<User> focus_users;
	private ArrayList<Circle> circles;
	private String has_focus;
	private String owner;
	private String owner_name;
	private String phone;
	private String url;
	private boolean displayLoadMore = true;

	public String getCollection_id()
	{
		return collection_id;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getPrice()
	{
		return price;
	}

	public String getFixed_price()
	{
		return fixed_price;
	}

	public String getIs_fixed_price()
	{
		return is_fixed_price;
	}

	public String getDesc()
	{
		return desc;
	}

	public List<Image> getImages()
	{
		return images;
	}

	public String getFocus()
	{
		return focus;
	}

	public ArrayList<User> getFocus_users()
	{
		return focus_users;
	}

	public ArrayList<Circle> getCircles()
	{
		return circles;
	}

	public String getHas_focus()
	{
		return has_focus;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getOwner_name()
	{
		return owner_name;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getUrl()
	{
		return url;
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
