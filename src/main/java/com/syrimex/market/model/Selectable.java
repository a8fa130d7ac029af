/*
 * Contract for an item that has a name and size and can be selected or marked deleted;
 * SelectableList tallies items through it.
 */
package com.syrimex.market.model;

public interface Selectable {

    String getName();

    boolean isDeleted();

    void markDeleted();

    boolean isSelected();

    void setSelected(boolean selected);

    long getSize();
}
