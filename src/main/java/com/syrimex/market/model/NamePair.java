/*
 * A plain key/value pair of strings.
 */
package com.syrimex.market.model;

public final class NamePair {

    public String key;
    public String value;
}
