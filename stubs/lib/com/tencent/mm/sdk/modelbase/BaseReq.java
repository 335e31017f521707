/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app sends through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** One of ConstantsAPI.COMMAND_*. */
	public abstract int getType();
}
