/*
 * Callback that receives a picked time as hour, minute and seconds strings.
 */
package com.calberia.cangjiaquan.listener;

/**
 * 选择时间的回调接口
 */
public interface OnTimeSelectedListener {
    public void onTimeSelected(String hour,String minute,String seconds);
}
