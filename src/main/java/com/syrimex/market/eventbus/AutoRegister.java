/*
 * Runtime class marker checked by EventBusHelper; because it is @Inherited, subclasses of an
 * annotated class also count.
 */
package com.syrimex.market.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoRegister {
}
