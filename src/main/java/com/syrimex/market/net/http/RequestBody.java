/*
 * Raw request body bytes with their content type; ApiRequest sends them in place of form
 * parameters only when hasBody is true.
 */
package com.syrimex.market.net.http;

/**
 * 请求体（json参数等）
 */
public final class RequestBody {
    public byte[] body;
    public String contentType;

    public RequestBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    /**
     * Needs non-empty bytes and a non-null content type; an empty array counts as no body.
     */
    public final boolean hasBody() {
        return body != null && body.length > 0 && contentType != null;
    }
}
