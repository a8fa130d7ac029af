package com.syrimex.market.util;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * {@link Fragment} 容器查找器。
 *
 */
public final class FragmentFinder {

	/**
	 * 从一个{@link Fragment}集合中查找标签以指定索引号结尾的{@link Fragment}。
	 *
	 * @param fragments {@link Fragment}集合。
	 * @param index 被查找的索引号。
	 * @return 被查找的{@link Fragment}；{@code fragments}为{@code null}或未找到时返回{@code null}。
	 */
	public static Fragment findByTagIndex(List<Fragment> fragments, int index) {
		if (fragments == null) {
			return null;
		}
		Fragment targetFragment = null;
		// Compares decimal text, so index 3 matches a last segment "3" but not "03".
		String indexStr = String.valueOf(index);
		for (Fragment fragment : fragments) {
			if (fragment.getTag() != null) {
				// Only the segment after the last ':' counts; with no ':' the whole tag is
				// compared. The first match in list order wins.
				String[] tagParts = fragment.getTag().split(":");
				if (tagParts.length > 0 && tagParts[tagParts.length - 1].equals(indexStr)) {
					targetFragment = fragment;
					break;
				}
			}
		}
		return targetFragment;
	}
}
