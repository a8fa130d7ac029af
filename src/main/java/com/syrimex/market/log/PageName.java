/*
 * Supplies at runtime the page name PageTracker uses for an annotated class and its subclasses; a
 * blank value makes PageTracker throw.
 */
package com.syrimex.market.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageName {

    String value();
}
