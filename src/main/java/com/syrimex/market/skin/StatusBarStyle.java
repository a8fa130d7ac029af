/*
 * Runtime-visible class annotation carrying a StatusBarColor, defaulting to BASE_SKIN, that can be
 * read by reflection at run time.
 */
package com.syrimex.market.skin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarStyle {

	StatusBarColor getColor() default StatusBarColor.BASE_SKIN;

}
