/*
 * Per-file fields sent when requesting an upload address for one file.
 */
package com.quavatro.ingkee.file.upload.model;

/**
 * 申请上传地址时每个文件的参数，md5 为摘要的 base64
 */
public class ReqUploadUrlParamEntity {
    public String type;
    public long length;
    public String md5;
    public String task;
    public String opt;
}
