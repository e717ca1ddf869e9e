/*
 * Callback told that entering the game succeeded or that the player exited.
 */
package com.weldeno.api;

/**
 * 进入游戏回调
 */
public interface EnterGameCallBack {

    void success();

    void exit();
}
