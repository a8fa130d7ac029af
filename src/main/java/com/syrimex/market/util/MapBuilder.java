package com.syrimex.market.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造一个Map的工具。
 *
 * @param <T> The generic type of value which will be form into the map.
 *
 */
public abstract class MapBuilder<T> {

	/**
	 * 创建一个新的Map构造器。
	 *
	 * @param <T> 值的泛型。
	 *
	 * @return 新的{@code MapBuilderImpl<T>}实例。
	 */
	public static <T> MapBuilderImpl<T> create() {
		// Each call returns a new builder with its own HashMap; map is public and live, so later
		// put calls change a map already handed out.
		return new MapBuilderImpl<T>();
	}

	protected MapBuilder() {}

	/**
	 * 持有Map的具体构造器。
	 *
	 * @param <T> 值的泛型。
	 */
	public static final class MapBuilderImpl<T> extends MapBuilder<T> {

		public final Map<String, T> map = new HashMap<String, T>();

		private MapBuilderImpl() {
		}

		/**
		 * 向Map中放入一个键值对。
		 *
		 * @param key The key in the map.
		 * @param value The value in the map.
		 * @return 本构造器。
		 */
		public final MapBuilderImpl<T> put(String key, T value) {
			// A duplicate key overwrites the earlier value; HashMap accepts null keys and values.
			map.put(key, value);
			return this;
		}
	}
}
