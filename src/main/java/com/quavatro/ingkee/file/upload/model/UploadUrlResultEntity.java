/*
 * Server reply to an upload-address request; response holds the addresses as a list.
 */
package com.quavatro.ingkee.file.upload.model;

import com.wellara.core.network.model.BaseModel;

import java.util.List;

/**
 * 申请上传地址的应答，每个资源一个上传地址
 */
public class UploadUrlResultEntity extends BaseModel {
    public List<UploadUrlEntity> response;
}
