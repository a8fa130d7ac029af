package com.syrimex.market.util;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪贴板的相关操作工具类。
 *
 */
public final class ClipboardUtil {
	
	/**
	 * 复制指定的值（去除首尾空白）到系统的剪贴板中。
	 *
	 * @param context 上下文。
	 * @param value 要复制到系统的剪贴板中的值。
	 * @return 仅当 {@code value} 为{@code null}或空值时返回{@code false}；其他情况返回{@code true}。
	 */
	public static boolean copyToClipboard(Context context, String value) {
		if (StringUtils.isEmpty(value)) {
			return false;
		}
		
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the copied text is trimmed; the emptiness check runs on the untrimmed value.
		clip.setText(value.trim());
		
		return true;
	}
}
