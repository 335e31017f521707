/*
 * Carries one version name, which CommonUtils.compareVersionNames can order against
 * getVersionName.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Version implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String version;

	public String getVersion()
	{
		return version;
	}
}
