package com.quavatro.ingkee.log.upload.manager;

import android.content.Context;

/**
 * init rejects a null context or an empty result or status URL; getTokenUrl is not checked there.
 * getBizName's default is sent as app_name in both requests unless overridden.
 */
public interface LogUploadConfig {
    /**
     * 获取跟踪上下文
     * @return 跟踪上下文
     */
    Context getContext();

    /**
     * 业务名称
     */
    @Deprecated
    default String getBizName(){return "";}

    /**
     * @return 上传日志文件结果地址
     */
    String getResultUpdateUrl();

    /**
     * @return 拉取日志的状态地址
     */
    String getStatusQueryUrl();

    /**
     * @return 申请token的地址
     */
    String getTokenUrl();

    /**
     * @return 用户id
     */
    @Deprecated
    default String getUid(){return "";}
}
