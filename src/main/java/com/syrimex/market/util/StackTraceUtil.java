/*
 * Turns a throwable's printed stack trace, causes included, into a string by printing into an
 * in-memory stream and decoding the bytes with the platform default charset.
 */
package com.syrimex.market.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 获取异常栈相关工具。
 *
 */
public final class StackTraceUtil {

	/**
	 * 获取异常的栈详情。
	 *
	 * @param throwable 异常。
	 * @return 异常栈的详细信息；{@code throwable}为{@code null}时返回{@code null}。
	 */
	public static String stackTraceToString(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bout);
		throwable.printStackTrace(ps);
		return new String(bout.toByteArray());
	}
}
