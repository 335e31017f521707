/*
 * Checked exception that carries only a detail message, handed to Exception.
 */
package com.calberia.cangjiaquan.exception;

public class BaseException extends Exception{
	
	private static final long serialVersionUID = 1L;

	public BaseException(String detailMessage){
		super(detailMessage);
	}
}
