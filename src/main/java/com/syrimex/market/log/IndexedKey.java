/*
 * Joins a key and an index with an underscore: for example, "size" and 2 give "size_2".
 */
package com.syrimex.market.log;

public final class IndexedKey {

    public static String appendIndex(String original, int index) {
        return original + "_" + index;
    }
}
