/*
 * Callback that receives a picked date as a single string.
 */
package com.calberia.cangjiaquan.listener;

/**
 * 选择日期的回调接口
 */
public interface OnDateSelectedListener {
    public void onDateSelected(String dateStr);
}
