/*
 * Holds two optional Comment references; it is empty only when both are null.
 */
package com.syrimex.market.feature.comment;

import com.syrimex.market.model.Comment;

public final class ImagePair {
    public Comment first;
    public Comment second;

    public final boolean isEmpty() {
        return first == null && second == null;
    }

    public final boolean hasSecond() {
        return second != null;
    }
}
