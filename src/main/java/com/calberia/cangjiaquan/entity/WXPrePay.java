/*
 * Carries the five prepay fields as read-only text: partnerid, prepayid, noncestr, timestamp and
 * sign. sign is passed on as received; nothing here computes or checks it.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class WXPrePay implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getPartnerid()
	{
		return partnerid;
	}

	public String getPrepayid()
	{
		return prepayid;
	}

	public String getNoncestr()
	{
		return noncestr;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public String getSign()
	{
		return sign;
	}
}
