/*
 * Empty serializable type with no fields, used only as a BaseEntity marker.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class OrderPayment implements BaseEntity, Serializable
{
}
