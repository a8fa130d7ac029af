/*
 * Rewrites text by replacing each alias in a fixed table, filled once at class load, with its
 * mapped word. Null or empty text comes back unchanged.
 */
package com.syrimex.market.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称别名映射器。
 *
 * <p>该类的主要作用是通过名称别名映射达成【字符串替换】的功能。</p>
 *
 * <p>归纳为：<b>{@code Value(Old) -> NewValue}</b></p>
 *
 *
 */
public final class NameAliasMapper {

	/** 别名映射表。 */
	private static final Map<String, String> ALIAS_MAP = new HashMap<String, String>();

	static {
		ALIAS_MAP.put("应用汇", "应用商店");
		ALIAS_MAP.put("北京掌汇天下科技有限公司", "应用商店");
		ALIAS_MAP.put("汇汇", "应用商店");
		ALIAS_MAP.put("阿汇", "小编");
		ALIAS_MAP.put("汇小妹", "小编");

		ALIAS_MAP.put("汇员", "用户");
		// An empty replacement removes the alias from the text altogether.
		ALIAS_MAP.put("小组", "");
		ALIAS_MAP.put("话题", "");
	}

	/**
	 * 按别名映射表替换名称中的别名。
	 *
	 * @param name 需要替换的文本。
	 * @return 替换后的文本；为空时原样返回。
	 */
	public static String normalize(String name) {
		if (!TextUtils.isEmpty(name)) {
			name = StringUtils.replaceByMap(name, ALIAS_MAP);
		}
		return name;
	}
}
