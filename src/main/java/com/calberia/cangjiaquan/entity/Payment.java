/*
 * Payment option for a selection list, holding a type code, display name and selected flag. Static
 * factories build new option lists on each call, and getDefaultIcon maps a type code to a drawable
 * resource.
 */
package com.calberia.cangjiaquan.entity;

import com.calberia.cangjiaquan.R;

import java.util.ArrayList;

public class Payment
{
	private int							type;
	private String						payName;
	private boolean						isSelected;
	
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getPayName()
	{
		return payName;
	}
	public void setPayName(String payName)
	{
		this.payName = payName;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * Codes stored in the type field; UNION_PAY has an icon but neither factory builds an option
	 * with it.
	 */
	public static class Type
	{
		public static final int			WX_PAY				= 0;
		public static final int			ALI_PAY				= 1;
		public static final int 		UNION_PAY			= 2;
	}
	
	/**
	 * Returns two options, the WX_PAY one preselected and the ALI_PAY one unselected.
	 */
	public static ArrayList<Payment> getPayments()
	{
		// A new list and new Payment objects are made per call, so one caller's selection changes
		// do not reach another caller.
		ArrayList<Payment> payments = new ArrayList<Payment>();
		Payment wxPayment = new Payment();
		wxPayment.setPayName("微信支付");
		wxPayment.setType(Payment.Type.WX_PAY);
		wxPayment.setSelected(true);
		payments.add(wxPayment);
		
		Payment aliPayment = new Payment();
		aliPayment.setPayName("支付宝");
		aliPayment.setType(Payment.Type.ALI_PAY);
		payments.add(aliPayment);
		
		return payments;
	}
	
	/**
	 * Returns only the WX_PAY option, already selected.
	 */
	public static ArrayList<Payment> getWexXinPayments()
	{
		ArrayList<Payment> payments = new ArrayList<Payment>();
		Payment wxPayment = new Payment();
		wxPayment.setPayName("微信支付");
		wxPayment.setType(Payment.Type.WX_PAY);
		wxPayment.setSelected(true);
		payments.add(wxPayment);
		
		return payments;
	}
	/**
	 * Any type other than ALI_PAY or UNION_PAY keeps the pay_icon_wx default, so both WX_PAY and
	 * an unknown code such as 7 return pay_icon_wx.
	 */
	public static int getDefaultIcon(int type)
	{
		int defaultResourceId 	= R.drawable.pay_icon_wx;
		switch (type)
		{
		case Type.ALI_PAY:
			defaultResourceId = R.drawable.pay_icon_al;
			break;
		case Type.UNION_PAY:
			defaultResourceId = R.drawable.pay_icon_up;
			break;
		}
		return defaultResourceId;
	}
}
