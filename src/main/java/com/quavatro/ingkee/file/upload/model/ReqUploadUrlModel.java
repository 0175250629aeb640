/*
 * Request body asking the server for upload addresses for a user's files.
 */
package com.quavatro.ingkee.file.upload.model;

import java.util.List;

/**
 * 申请上传地址的请求：用户和待上传的文件
 */
public class ReqUploadUrlModel {
    public String uid;
    public List<UploadFileModel> entityList;
}
