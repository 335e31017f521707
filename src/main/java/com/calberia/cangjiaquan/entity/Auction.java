/*
 * A serializable auction record keyed by id: equals and hashCode compare only the id string, so
 * two objects with the same id count as one in a HashSet or as HashMap keys even when their names
 * or photos differ. id, name and jid have setters; photo, start and sort have getters only.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Auction implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	public enum TYPE
	{
		TYPE_AUCTION_MINE, TYPE_AUCTION_MY_PARTICIPATE, TYPE_AUCTION_ALL
	}

	private String id;
	private String name;
	private String jid;
	private String photo;
	private String start;
	private String sort;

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

	public String getJid()
	{
		return jid;
	}

	public void setJid(String jid)
	{
		this.jid = jid;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getStart()
	{
		return start;
	}

	public String getSort()
	{
		return sort;
	}

	/**
	 * Equal by id alone; two null ids are equal too.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Auction)
		{
			String other = ((Auction) o).id;
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	/**
	 * Agrees with equals: a null id hashes to 0, so all auctions without an id share one bucket
	 * and also compare equal.
	 */
	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}
}
