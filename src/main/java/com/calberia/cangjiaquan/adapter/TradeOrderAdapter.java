package com.calberia.cangjiaquan.adapter;

/**
 * Placeholder kept for TradeOrderActivity's unused field; the seller list itself uses
 * SellerOrderAdapter.
 */
public class TradeOrderAdapter {
}
