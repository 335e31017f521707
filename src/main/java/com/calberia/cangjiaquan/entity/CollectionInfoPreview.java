/*
 * A collection preview in which name, price, category, desc, form_id, fixed_price and a list of
 * UploadPhoto entries come from mapping, while info holds a raw JSONObject. Because info is
 * transient, Java serialization drops it as well, so a deserialized copy has a null info until
 * setInfo is called again.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

/**
 * The raw "info" object is set by CommonParser, not by Gson (transient).
 */
public class CollectionInfoPreview implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String price;
	private String category;
	private String desc;
	private String form_id;
	private String fixed_price;
	private List<UploadPhoto> photos;
	private transient JSONObject info;

	public String getName()
	{
		return name;
	}

	public String getPrice()
	{
		return price;
	}

	public String getCategory()
	{
		return category;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getForm_id()
	{
		return form_id;
	}

	public String getFixed_price()
	{
		return fixed_price;
	}

	public List<UploadPhoto> getPhotos()
	{
		return photos;
	}

	public JSONObject getInfo()
	{
		return info;
	}

	public void setInfo(JSONObject info)
	{
		this.info = info;
	}
}
