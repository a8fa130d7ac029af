/*
 * Mutable name and value pair for request parameters; ApiRequest skips pairs with a null name and
 * sends a null value as an empty string.
 */
package com.syrimex.market.net.http;

public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
