/*
 * Declares an empty base class with no fields or methods of its own.
 */
package com.syrimex.market.util;

public class BaseModel {
}
