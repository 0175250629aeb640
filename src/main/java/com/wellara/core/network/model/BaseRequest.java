package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * One request: the URL is sent as given, the body as JSON.
 */
public class BaseRequest {
    public String reqUrl;

    public IKNetworkManager.REQ_TYPE reqType;

    /** The body's content type; JSON when not set. */
    public IKNetworkManager.BUILD_TYPE buildType;

    public Map<String, Object> reqBody;

    /** Each value is sent as its String.valueOf. */
    public Map<String, ?> headers;

    /** false: the callback gets the body text instead of the parsed entity. */
    public boolean needParse = true;
}
