/*
 * Wraps one row of an auction item's detail: an int type plus optional parts, which are a top
 * summary, a completion note, a description, a picture and a list of related auctions. Each part
 * has its own setter, so a caller can fill just the parts a row needs and leave the rest null;
 * nothing in this class ties type to the part that is filled.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AuctionCollectionInfoEntity implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a row whose type is never set reads 0.
	 */
	private int type;
	private CollectionTop collectionTop;
	private CompleteDesc completeDesc;
	private CollectionDesc collectionDesc;
	private CollectionImg collectionImg;
	/**
	 * The Auction rows compare by id alone, so two rows with the same id are treated as equal in
	 * sets and by list lookups such as contains.
	 */
	private ArrayList<Auction> collections;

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

	public CompleteDesc getCompleteDesc()
	{
		return completeDesc;
	}

	public void setCompleteDesc(CompleteDesc completeDesc)
	{
		this.completeDesc = completeDesc;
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

	public ArrayList<Auction> getCollections()
	{
		return collections;
	}

	public void setCollections(ArrayList<Auction> collections)
	{
		this.collections = collections;
	}

	/**
	 * Carries photo, name, bid and value as settable strings, the same head fields that
	 * AuctionCollectionInfo exposes read-only.
	 */
	public static class CollectionTop implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String photo;
		private String name;
		private String bid;
		private String value;

		public String getPhoto()
		{
			return photo;
		}

		public void setPhoto(String photo)
		{
			this.photo = photo;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getBid()
		{
			return bid;
		}

		public void setBid(String bid)
		{
			this.bid = bid;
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

	/**
	 * Holds only the complete string, copied as given, with no parsing.
	 */
	public static class CompleteDesc implements BaseEntity, Serializable
	{
		private static final long serialVersionUID = 1L;

		private String complete;

		public String getComplete()
		{
			return complete;
		}

		public void setComplete(String complete)
		{
			this.complete = complete;
		}
	}

	/** The same description row as a collection's detail. */
	public static class CollectionDesc extends CollectionInfoEntity.CollectionDesc
	{
		/**
		 * Declared again because each Serializable class has its own version id; the parent's id
		 * does not cover this subclass.
		 */
		private static final long serialVersionUID = 1L;
	}

	/** The same picture row as a collection's detail. */
	public static class CollectionImg extends CollectionInfoEntity.CollectionImg
	{
		private static final long serialVersionUID = 1L;
	}
}
