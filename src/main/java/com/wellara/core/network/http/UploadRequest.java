package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;

/**
 * An upload: the file at filePath, sent with PUT.
 */
public class UploadRequest extends BaseRequest {
    public String filePath;

    /** The media type of the file; none when null. */
    public String contentType;
}
