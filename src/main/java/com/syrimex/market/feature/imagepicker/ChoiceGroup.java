/*
 * Serializable holder pairing a key and title with an ordered list of Choice items.
 */
package com.syrimex.market.feature.imagepicker;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChoiceGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String title;
    public ArrayList<Choice> choices;
}
