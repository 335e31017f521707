/*
 * Callback pair for network requests: success passes the parsed entity, failure passes the error,
 * code and message. Both carry the request id so one listener can tell requests apart.
 */
package com.calberia.cangjiaquan.listener;

import com.calberia.cangjiaquan.entity.BaseEntity;

/**
 * 请求完成的回调接口
 */
public interface RequestCompleteListener<T extends BaseEntity> {
    public void onRequestCompleteListener(T entity , int whichRequest);
    public void onRequestFailListener(Throwable paramThrowable, int errorNo, String strMsg, int whichRequest);
}
