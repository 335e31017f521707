package com.calberia.cangjiaquan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, sortable summary of a collection item, built from a Collection by the convert
 * methods. Equality depends on id alone, and sorting compares the order strings.
 */
public class CollectCollection implements BaseEntity, Serializable, Comparable<CollectCollection>
{
	private static final long serialVersionUID = 5160262404178770858L;
	private String order,id, name, photo, price, start_price;
	private String collectId;
	private String auctionId;

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setPhoto( String photo )
	{
		this.photo = photo;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice( String price )
	{
		this.price = price;
	}

	public String getStart_price()
	{
		return start_price;
	}

	public void setStart_price( String start_price )
	{
		this.start_price = start_price;
	}

	
	
	public String getOrder()
	{
		return order;
	}

	public void setOrder( String order )
	{
		this.order = order;
	}

	public String getCollectId()
	{
		return collectId;
	}

	public void setCollectId( String collectId )
	{
		this.collectId = collectId;
	}

	public String getAuctionId()
	{
		return auctionId;
	}

	public void setAuctionId( String auctionId )
	{
		this.auctionId = auctionId;
	}

	
	/**
	 * Returns null for null input; fields are copied one to one, except that the source's img
	 * becomes photo.
	 */
	public static CollectCollection convert( Collection collection )
	{
		if ( collection == null )
		{
			return null;
		}
		CollectCollection collectCollection = new CollectCollection();
		collectCollection.id = collection.getId();
		collectCollection.name = collection.getName();
		collectCollection.photo = collection.getImg();
		collectCollection.price = collection.getPrice();
		collectCollection.start_price = collection.getStart_price();
		collectCollection.order = collection.getOrder();
		collectCollection.collectId = collection.getCollectId();
		collectCollection.auctionId = collection.getAuctionId();
		return collectCollection;
	}

	/**
	 * A null list gives null rather than an empty list, and any null element becomes a null entry
	 * in the result.
	 */
	public static List<CollectCollection> convert( List<Collection> list )
	{
		List<CollectCollection> ll = null;
		if ( list != null )
		{
			ll = new ArrayList<CollectCollection>();
			for ( Collection collection : list )
				ll.add( convert( collection ) );
		}
		return ll;
	}

	/**
	 * Only id is compared; name, price, order and the other fields are ignored.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( o instanceof CollectCollection )
		{
			CollectCollection c = (CollectCollection) o;
			return c.id.equals( id );
		}
		return false;
	}

	/**
	 * If this order is null the result is -1 before the other order is checked, and otherwise a
	 * null other order gives 1. Two present orders compare as strings, so "10" sorts before "9"
	 * because '1' is less than '9'.
	 */
	@Override
	public int compareTo( CollectCollection another )
	{
		String order1 = this.getOrder();
		String order2 = another.getOrder();
		
		if ( order1 == null )
		{
			return -1;
		}
		else if ( order2 == null )
		{
			return 1;
		}
		else if ( order1 != null && order2 != null )
		{
			return order1.compareTo( order2 );
		}
		return 0;
	}

}
