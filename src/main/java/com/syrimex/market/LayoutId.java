/*
 * Class annotation kept at runtime; the ButterKnife base activities read its layoutId by
 * reflection as the page layout resource.
 */
package com.syrimex.market;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutId {
    int layoutId();
}
