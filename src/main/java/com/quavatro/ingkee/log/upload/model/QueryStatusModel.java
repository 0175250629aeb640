/*
 * Network response model that carries a nested status value alongside the fields inherited from
 * BaseModel.
 */
package com.quavatro.ingkee.log.upload.model;

import com.wellara.core.network.model.BaseModel;

/**
 * 日志提取任务查询的应答；data.status 为 1 时需要上传日志
 */
public class QueryStatusModel extends BaseModel {
    public StatusData data;

    public static class StatusData {
        public int status;
    }
}
