/*
 * Carries one file through the upload: its local path and size, its digest in two forms, and the
 * address obtained for it.
 */
package com.quavatro.ingkee.file.upload.model;

/**
 * 一个待上传文件：本地信息、两种形式的 md5 和申请到的上传地址
 */
public class UploadFileModel {
    public String filePath;
    public String type;
    public long length;
    public String task;
    public String opt;
    /** 摘要的十六进制小写形式 */
    public String realMd5;
    /** 摘要的 base64(NO_WRAP) 形式 */
    public String base64;
    public UploadUrlEntity uploadUrlEntity;
    public int uploadState;
}
