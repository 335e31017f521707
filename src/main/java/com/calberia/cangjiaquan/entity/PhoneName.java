/*
 * Has setters but no getters, so nothing in Java reads name and phone back; only reflection-based
 * serialization can.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class PhoneName implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
}
