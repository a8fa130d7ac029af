package com.syrimex.market.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求对象中的字段必须使用注解
 * Param 标记此字段是一个请求参数，将放入params对象中
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@SuppressWarnings("UnusedDeclaration")
public @interface Param {

}
