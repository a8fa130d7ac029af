/*
 * Serializable holder for a text, a label, a nullable boxed id, a count, a state and a timestamp.
 */
package com.syrimex.market.model;

import java.io.Serializable;

public final class RecordItem implements Serializable {

    private static final long serialVersionUID = 3667285330471464141L;
    public String text;
    public String label;
    public Long id;
    public int count;
    public int state;
    public long timestamp;
}
