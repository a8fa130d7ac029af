/*
 * Unchecked exception whose getMessage returns the constructor's message; it also carries a
 * public, changeable error code that starts at 17.
 */
package com.syrimex.market.net.http;

public class ResponseErrorException extends RuntimeException {

    public int errorCode = 17;
    private String message;

    public ResponseErrorException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
