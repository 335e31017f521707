/*
 * Serializable chat list item carrying a timestamp, a type code, and a received message or an
 * auction collection for display.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class ChatEntity implements BaseEntity, Serializable
{
	/** serialVersionUID */
	private static final long			serialVersionUID			= 1L;
	/**
	 * Codes for the type field: messages and bids are split into self and others, followed by
	 * collection, robot and time entries numbered 4 to 6; setType stores any int without checking
	 * it against these.
	 */
	public static final int				TYPE_MESSAGE_SELF			= 0, TYPE_MESSAGE_OTHERS = 1, TYPE_BID_SELF = 2,
			TYPE_BID_OTHERS = 3, TYPE_COLLECTION = 4, TYPE_ROBOT = 5, TYPE_TIME = 6;

	private long						time;
	private int							type;
	private ReceiveMessage					receiveMessage;

	private AuctionCollection collection;
	
	public long getTime()
	{
		return time;
	}

	public void setTime( long time )
	{
		this.time = time;
	}

	public int getType()
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public ReceiveMessage getReceiveMessage()
	{
		return receiveMessage;
	}

	public void setReceiveMessage( ReceiveMessage receiveMessage )
	{
		this.receiveMessage = receiveMessage;
	}

	public AuctionCollection getCollection()
	{
		return collection;
	}

	public void setCollection( AuctionCollection collection )
	{
		this.collection = collection;
	}

	
}
