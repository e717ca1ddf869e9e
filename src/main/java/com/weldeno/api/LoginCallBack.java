/*
 * Login callback: account details on success, a message on failure, or an exit.
 */
package com.weldeno.api;

/**
 * 登录回调
 */
public interface LoginCallBack {

    void success(String username, String uid, String token);

    void failed(String msg);

    /**
     * 玩家选择退出游戏
     */
    void exit();
}
