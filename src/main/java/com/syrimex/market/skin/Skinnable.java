/*
 * Runtime marker for types; @Inherited makes subclasses of a marked class report it too.
 */
package com.syrimex.market.skin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Skinnable {
}
