/*
 * One upload target; headers maps each header name to its list of values.
 */
package com.quavatro.ingkee.file.upload.model;

import java.util.List;
import java.util.Map;

/**
 * 上传地址：PUT 的目标、要带上的请求头，以及上传后对外的地址(可为空)
 */
public class UploadUrlEntity {
    public String url;
    public Map<String, List<String>> headers;
    public String effect_url;
}
