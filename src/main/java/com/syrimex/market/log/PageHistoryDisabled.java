/*
 * Marks activity or fragment classes, and their subclasses, that keep no page record of their own;
 * PageTracker and PageResolver read it at runtime.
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
public @interface PageHistoryDisabled {
}
