/*
 * Carries no fields; it only provides a type that is both a BaseEntity and Serializable.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class EditCollection implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;
}
