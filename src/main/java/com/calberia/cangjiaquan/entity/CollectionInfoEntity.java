/*
 * Represents one row of a collection detail: an int type and optional parts, which are the top
 * summary, a description, one image with its position, the focus users and a Circle. Each part has
 * its own setter, so a row built for one part leaves the others null. AuctionCollectionInfoEntity
 * extends the nested CollectionDesc and CollectionImg, so changes to their fields reach both row
 * types.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionInfoEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a row whose type is never set reads 0.
	 */
	private int type;
	private CollectionTop collectionTop;
	private CollectionDesc collectionDesc;
	private CollectionImg collectionImg;
	private FocusUsers focusUsers;
	private Circle circle;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public CollectionTop getCollectionTop()
	{
		return collectionTop;
	}

	public void setCollectionTop(CollectionTop collectionTop)
	{
		this.collectionTop = collectionTop;
	}

	public CollectionDesc getCollectionDesc()
	{
		return collectionDesc;
	}

	public void setCollectionDesc(CollectionDesc collectionDesc)
	{
		this.collectionDesc = collectionDesc;
	}

	public CollectionImg getCollectionImg()
	{
		return collectionImg;
	}

	public void setCollectionImg(CollectionImg collectionImg)
	{
		this.collectionImg = collectionImg;
	}

	public FocusUsers getFocusUsers()
	{
		return focusUsers;
	}

	public void setFocusUsers(FocusUsers focusUsers)
	{
		this.focusUsers = focusUsers;
	}

	public Circle getCircle()
	{
		return circle;
	}

	public void setCircle(Circle circle)
	{
		this.circle = circle;
	}

	/**
	 * Carries the head fields of CollectionInfo (collection_id, name, photo, price, fixed_price,
	 * is_fixed_price) as one settable object.
	 */
	public static class CollectionTop implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String collection_id;
		private String name;
		private String photo;
		private String price;
		private String fixed_price;
		private String is_fixed_price;

		public String getCollection_id()
		{
			return collection_id;
		}

		public void setCollection_id(String collection_id)
		{
			this.collection_id = collection_id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getPhoto()
		{
			return photo;
		}

		public void setPhoto(String photo)
		{
			this.photo = photo;
		}

		public String getPrice()
		{
			return price;
		}

		public void setPrice(String price)
		{
			this.price = price;
		}

		public String getFixed_price()
		{
			return fixed_price;
		}

		public void setFixed_price(String fixed_price)
		{
			this.fixed_price = fixed_price;
		}

		public String getIs_fixed_price()
		{
			return is_fixed_price;
		}

		public void setIs_fixed_price(String is_fixed_price)
		{
			this.is_fixed_price = is_fixed_price;
		}
	}

	/**
	 * Holds just the desc string; AuctionCollectionInfoEntity.CollectionDesc subclasses it without
	 * adding fields.
	 */
	public static class CollectionDesc implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String desc;

		public String getDesc()
		{
			return desc;
		}

		public void setDesc(String desc)
		{
			this.desc = desc;
		}
	}

	/**
	 * One picture row: the Image plus an int position, which reads 0 when it is never set.
	 */
	public static class CollectionImg implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private Image image;
		private int position;

		public Image getImage()
		{
			return image;
		}

		public void setImage(Image image)
		{
			this.image = image;
		}

		public int getPosition()
		{
			return position;
		}

		public void setPosition(int position)
		{
			this.position = position;
		}
	}

	/**
	 * Groups the focus string with the list of users; the list getter returns the stored
	 * ArrayList, so adding to that list changes this row.
	 */
	public static class FocusUsers implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String focus;
		private ArrayList<User> focusUsers;

		public String getFocus()
		{
			return focus;
		}

		public void setFocus(String focus)
		{
			this.focus = focus;
		}

		public ArrayList<User> getFocusUsers()
		{
			return focusUsers;
		}

		public void setFocusUsers(ArrayList<User> focusUsers)
		{
			this.focusUsers = focusUsers;
		}
	}
}
