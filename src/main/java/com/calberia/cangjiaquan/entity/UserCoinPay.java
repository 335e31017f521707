/*
 * Carries an order string and a money string, both read-only; money needs parsing before
 * arithmetic.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class UserCoinPay implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String order;
	private String money;

	public String getOrder()
	{
		return order;
	}

	public String getMoney()
	{
		return money;
	}
}
