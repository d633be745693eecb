package com.melvibex.frame.update;

/**
 * 检查更新的回调
 */
public abstract class UpdateCallback {

    /** 把服务器返回的文本解析成版本信息 */
    protected abstract UpdateInfo parseUpdate(String json);

    /** 有新版本（update 为 "Yes"）时回调，没有新版本则什么也不做 */
    public abstract void onUpdateChecked(UpdateInfo info, UpdateManager manager);
}
