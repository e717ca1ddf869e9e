package com.weldeno.api;

/**
 * 初始化完成回调
 */
public interface InitCallBack {

    /**
     * 初始化完成。
     *
     * @param success 是否成功
     */
    void initFinished(boolean success);

    /**
     * 版本更新窗口关闭时回调此方法。
     */
    void updateDialogClosed();
}
