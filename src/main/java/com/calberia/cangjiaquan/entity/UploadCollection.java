/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class UploadCollection implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;
}
