/*
 * Carries four counts as text: wait_pay, wait_send, wait_receive and rejected. CommonUtils.valueOf
 * turns a missing or malformed count into 0.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class OrderCount implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String wait_pay;
	private String wait_send;
	private String wait_receive;
	private String rejected;

	public String getWait_pay()
	{
		return wait_pay;
	}

	public String getWait_send()
	{
		return wait_send;
	}

	public String getWait_receive()
	{
		return wait_receive;
	}

	public String getRejected()
	{
		return rejected;
	}
}
