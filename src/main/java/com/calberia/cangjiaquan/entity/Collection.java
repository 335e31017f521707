/*
 * A collection item built either by mapping or from a CollectCollection through the two convert
 * methods; the list form calls the single form once per element. equals and hashCode use only id,
 * so converted items can be searched and deduplicated by id. convert never sets photo, focus or
 * fixed_price, so those stay null on converted objects.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The counterpart of CollectCollection (img here, photo there).
 */
public class Collection implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String photo;
	private String price;
	private String focus;
	private String start_price;
	private String order;
	private String collectId;
	private String auctionId;
	private String fixed_price;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getFocus()
	{
		return focus;
	}

	public void setFocus(String focus)
	{
		this.focus = focus;
	}

	public String getStart_price()
	{
		return start_price;
	}

	public void setStart_price(String start_price)
	{
		this.start_price = start_price;
	}

	public String getOrder()
	{
		return order;
	}

	public String getCollectId()
	{
		return collectId;
	}

	public void setCollectId(String collectId)
	{
		this.collectId = collectId;
	}

	public String getAuctionId()
	{
		return auctionId;
	}

	public String getFixed_price()
	{
		return fixed_price;
	}

	/**
	 * The counterpart of CollectCollection.convert(Collection): photo becomes img. A null argument gives null.
	 */
	public static Collection convert(CollectCollection collectCollection)
	{
		if (collectCollection == null)
		{
			return null;
		}
		Collection collection = new Collection();
		collection.id = collectCollection.getId();
		collection.name = collectCollection.getName();
		// The source's photo lands in img, while the result's own photo field is left null.
		collection.img = collectCollection.getPhoto();
		collection.price = collectCollection.getPrice();
		collection.start_price = collectCollection.getStart_price();
		collection.order = collectCollection.getOrder();
		collection.collectId = collectCollection.getCollectId();
		collection.auctionId = collectCollection.getAuctionId();
		return collection;
	}

	/**
	 * A null list gives null; size and order are kept.
	 */
	public static ArrayList<Collection> convert(List<CollectCollection> list)
	{
		// ll stays null when the input is null, so callers get null rather than an empty list and
		// must check for it.
		ArrayList<Collection> ll = null;
		if (list != null)
		{
			ll = new ArrayList<Collection>();
			// Null elements pass through as null entries, because convert(CollectCollection)
			// returns null for them; for example [a, null, b] gives three entries [A, null, B].
			for (CollectCollection collectCollection : list)
				ll.add(convert(collectCollection));
		}
		return ll;
	}

	/**
	 * Equal by id alone; two null ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Collection)
		{
			String other = ((Collection) o).id;
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	/**
	 * Agrees with equals: a null id hashes to 0, any other id to its string hash.
	 */
	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}
}
