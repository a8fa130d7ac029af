package com.syrimex.market.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求对象中的字段必须使用注解
 * Encoded 对此字段的值进行MD5运算
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@SuppressWarnings("UnusedDeclaration")
public @interface Encoded {

}
