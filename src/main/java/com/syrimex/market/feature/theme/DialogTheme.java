package com.syrimex.market.feature.theme;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an activity: the theme (a style resource) BaseActivity/BaseActivity2 give it in place of
 * AppTheme.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DialogTheme {
    int value();
}
