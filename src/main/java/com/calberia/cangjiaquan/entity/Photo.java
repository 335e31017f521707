/*
 * Carries one photo string, read-only and null until filled.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Photo implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String photo;

	public String getPhoto()
	{
		return photo;
	}
}
