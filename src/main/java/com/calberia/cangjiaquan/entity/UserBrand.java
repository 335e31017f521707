/*
 * Carries one brand string, read-only through getBrand.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class UserBrand implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String brand;

	public String getBrand()
	{
		return brand;
	}
}
