/*
 * Runtime annotation on a type that chooses its SkinType; a type that gives no value gets NORMAL.
 */
package com.syrimex.market.skin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SkinConfig {
    SkinType type() default SkinType.NORMAL;
}
