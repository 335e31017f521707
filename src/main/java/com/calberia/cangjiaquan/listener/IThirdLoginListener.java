/*
 * Hands back third-party login results; the onCompleteWX variant also carries an auth code and
 * refresh token.
 */
package com.calberia.cangjiaquan.listener;

/**
 * 第三方登录获取信息 回调接口
 *
 */
public interface IThirdLoginListener {
    public void onComplete(String openid, String accessToken, String expiresIn, String packageName);
    public void onCompleteWX(String openId,String code,String accessToken, String refreshToken,String packageName);
}
