/*
 * Unlike the entity classes, it is not Serializable. The type parameter T is used by no field:
 * result is held as a plain Object, so callers cast it to the type they expect.
 */
package com.calberia.cangjiaquan.entity;

/**
 * The common envelope of every answer: status ("1" ok, "0" refused), message, code, node and the parsed result.
 */
public class Response<T> implements BaseEntity
{
	private String status;
	private String message;
	/**
	 * code is an int, so it reads 0 when never set, while status is text compared against "1" or
	 * "0".
	 */
	private int code;
	private String node;
	private Object result;

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getNode()
	{
		return node;
	}

	public void setNode(String node)
	{
		this.node = node;
	}

	public Object getResult()
	{
		return result;
	}

	public void setResult(Object result)
	{
		this.result = result;
	}
}
