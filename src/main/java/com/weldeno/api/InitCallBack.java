package com.weldeno.api;

/**
 * 初始化完成回调
 */
public interface InitCallBack {

    /**
     * 初始化完成。
     *
     * @param hasUpdate 是否有版本更新
     */
    void initFinished(boolean hasUpdate);

    /**
     * 版本更新窗口关闭时回调此方法。
     */
    void updateDialogClosed();
}
