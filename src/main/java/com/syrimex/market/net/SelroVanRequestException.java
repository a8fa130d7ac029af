/*
 * The exception that newError returns, keeping the original throwable as its cause.
 */
package com.syrimex.market.net;

public class SelroVanRequestException extends Exception {

    public SelroVanRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
