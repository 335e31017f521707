/*
 * Holds the signed-in user's account record as strings: id, session, profile, contact and balance
 * fields. Most fields have setters and can be changed in place. userid, session, openid, number
 * and role_desc have only getters.
 */
package com.calberia.cangjiaquan.entity;

import java.io.Serializable;

public class Login implements BaseEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String userid;
	private String session;
	private String photo;
	private String nick;
	private String code;
	private String service;
	private String phone;
	/**
	 * coin and paddle are strings; parse them, for example with CommonUtils.valueOf, before doing
	 * arithmetic.
	 */
	private String coin;
	private String paddle;
	private String passwd;
	private String email;
	private String wechat;
	private String qq;
	private String anonym;
	private String openid;
	private String number;
	private String role_desc;

	public String getUserid()
	{
		return userid;
	}

	public String getSession()
	{
		return session;
	}

	public String getPhoto()
	{
		return photo;
	}

	public void setPhoto(String photo)
	{
		this.photo = photo;
	}

	public String getNick()
	{
		return nick;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getService()
	{
		return service;
	}

	public void setService(String service)
	{
		this.service = service;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getCoin()
	{
		return coin;
	}

	public void setCoin(String coin)
	{
		this.coin = coin;
	}

	public String getPaddle()
	{
		return paddle;
	}

	public void setPaddle(String paddle)
	{
		this.paddle = paddle;
	}

	public String getPasswd()
	{
		return passwd;
	}

	public void setPasswd(String passwd)
	{
		this.passwd = passwd;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getWechat()
	{
		return wechat;
	}

	public void setWechat(String wechat)
	{
		this.wechat = wechat;
	}

	public String getQq()
	{
		return qq;
	}

	public void setQq(String qq)
	{
		this.qq = qq;
	}

	public String getAnonym()
	{
		return anonym;
	}

	public void setAnonym(String anonym)
	{
		this.anonym = anonym;
	}

	public String getOpenid()
	{
		return openid;
	}

	public String getNumber()
	{
		return number;
	}

	public String getRole_desc()
	{
		return role_desc;
	}

	@Override
	public String toString()
	{
		// Prints userid, session, phone, nick, photo, code, service, coin, paddle and email. It
		// leaves out passwd, wechat, qq, anonym, openid, number and role_desc. String
		// concatenation shows a null field as the text null. Keep this list in step when fields
		// are added.
		return "Login [userid=" + userid + ", session=" + session + ", phone=" + phone + ", nick=" + nick + ", photo=" + photo
				+ ", code=" + code + ", service=" + service + ", coin=" + coin + ", paddle=" + paddle + ", email=" + email + "]";
	}
}
