package com.calberia.cangjiaquan.entity;

/**
 * An order in the seller's list: the same fields as a buyer's order.
 */
public class SellerOrder extends UserOrder
{
	private static final long serialVersionUID = 1L;
}
