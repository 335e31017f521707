/*
 * Lists the date patterns as SimpleDateFormat text.
 */
package com.calberia.cangjiaquan.utils;

/**
 * Date layouts DateUtil reads and writes.
 */
public enum DateStyle {

	/**
	 * DateUtil tries these in declaration order, longest first, so a trailing time is not dropped.
	 */
	YYYY_MM_DD_HH_MM_SS_EN("yyyy-MM-dd HH:mm:ss"),
	YYYY_MM_DD_HH_MM_EN("yyyy-MM-dd HH:mm"),
	YYYY_MM_DD_EN("yyyy-MM-dd");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
