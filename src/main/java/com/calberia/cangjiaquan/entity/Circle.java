/*
 * Serializable BaseEntity describing a circle by id, name, photo, follower, collection, people and
 * comment counts, all kept as strings. equals and hashCode both use all seven fields with
 * null-safe comparisons, so two Circles with matching field values are equal and hash alike, and
 * toString prints every field.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Circle implements BaseEntity, Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				circle_id;
	private String				circle_name;
	private String				photo;
	/**
	 * Counts are stored as strings, so they are neither parsed nor checked as numbers here.
	 */
	private String				focus_num;
	private String				collection_num;
	private String				peoples;
	private String				comments;
	
	public String getCircle_id()
	{
		return circle_id;
	}
	public void setCircle_id(String circle_id)
	{
		this.circle_id = circle_id;
	}
	public String getCircle_name()
	{
		return circle_name;
	}
	public void setCircle_name(String circle_name)
	{
		this.circle_name = circle_name;
	}
	public String getPhoto()
	{
		return photo;
	}
	public void setPhoto(String photo)
	{
		this.photo = photo;
	}
	public String getFocus_num()
	{
		return focus_num;
	}
	public void setFocus_num(String focus_num)
	{
		this.focus_num = focus_num;
	}
	public String getCollection_num()
	{
		return collection_num;
	}
	public void setCollection_num(String collection_num)
	{
		this.collection_num = collection_num;
	}
	public String getPeoples()
	{
		return peoples;
	}
	public void setPeoples(String peoples)
	{
		this.peoples = peoples;
	}
	public String getComments()
	{
		return comments;
	}
	public void setComments(String comments)
	{
		this.comments = comments;
	}
	/**
	 * Starts at 1 and folds in each field as 31 * result + field hash, with 0 for null; when all
	 * seven fields are null the result is 31^7 = 27512614111, which wraps in int arithmetic to
	 * 1742810335.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((circle_id == null) ? 0 : circle_id.hashCode());
		result = prime * result + ((circle_name == null) ? 0 : circle_name.hashCode());
		result = prime * result + ((collection_num == null) ? 0 : collection_num.hashCode());
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		result = prime * result + ((focus_num == null) ? 0 : focus_num.hashCode());
		result = prime * result + ((peoples == null) ? 0 : peoples.hashCode());
		result = prime * result + ((photo == null) ? 0 : photo.hashCode());
		return result;
	}
	/**
	 * The getClass check means an instance of a subclass never equals a plain Circle, even with
	 * identical fields.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Circle other = (Circle) obj;
		// Each field passes only if both values are null or both are non-null and equal by
		// String.equals.
		if (circle_id == null)
		{
			if (other.circle_id != null) return false;
		}
		else if (!circle_id.equals(other.circle_id)) return false;
		if (circle_name == null)
		{
			if (other.circle_name != null) return false;
		}
		else if (!circle_name.equals(other.circle_name)) return false;
		if (collection_num == null)
		{
			if (other.collection_num != null) return false;
		}
		else if (!collection_num.equals(other.collection_num)) return false;
		if (comments == null)
		{
			if (other.comments != null) return false;
		}
		else if (!comments.equals(other.comments)) return false;
		if (focus_num == null)
		{
			if (other.focus_num != null) return false;
		}
		else if (!focus_num.equals(other.focus_num)) return false;
		if (peoples == null)
		{
			if (other.peoples != null) return false;
		}
		else if (!peoples.equals(other.peoples)) return false;
		if (photo == null)
		{
			if (other.photo != null) return false;
		}
		else if (!photo.equals(other.photo)) return false;
		return true;
	}
	@Override
	public String toString()
	{
		return "Circle [circle_id=" + circle_id + ", circle_name=" + circle_name + ", photo=" + photo + ", focus_num=" + focus_num
				+ ", collection_num=" + collection_num + ", peoples=" + peoples + ", comments=" + comments + "]";
	}
}
