package com.syrimex.market.model;

import java.io.Serializable;

/**
 * The type an app item is shown as; AppItem keeps it, so it is Serializable.
 */
public class AppTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
