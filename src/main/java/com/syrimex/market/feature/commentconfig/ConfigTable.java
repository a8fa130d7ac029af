/*
 * In-memory form of the embedded configuration. parse turns a flat JSON object into a numeric
 * version plus a list of key/value entries, and getValue looks those entries up by key.
 */
package com.syrimex.market.feature.commentconfig;

import com.syrimex.market.net.NullSafeJsonObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public final class ConfigTable {

	public int version;
	public String channel;
	public String description;
	public List<ConfigEntry> entries;
	
	public static final class ConfigEntry {
		public String key;
		public String value;
		public ConfigEntry(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		// The header always makes the builder non-empty, so every entry is preceded by a newline,
		// e.g. "ch 2 desc\nA=1\nB=2".
		builder.append(channel).append(" ").append(version).append(" ").append(description);
		if (entries != null && entries.size() > 0) {
			for (ConfigEntry entry : entries) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(entry.key).append("=").append(entry.value);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Linear, case-insensitive search where the first entry in list order wins on duplicate keys;
	 * a null key or no entries gives null.
	 */
	public final String getValue(String key) {
		if (null == key || null == entries || entries.size() == 0)
			return null;
		
		for (ConfigEntry entry : entries) {
			if (key.equalsIgnoreCase(entry.key))
				return entry.value;
		}
		
		return null;
	}
	
	public static ConfigTable parse(String content) throws JSONException {
		NullSafeJsonObject jsonObj = new NullSafeJsonObject(content);
		// An empty object {} produces null rather than an empty table.
		if (jsonObj.length() <= 0) {
			return null;
		}
		
		ConfigTable table = new ConfigTable();
		// Entries keep the JSON iteration order. The key "version" is matched case-sensitively and
		// is never stored as an entry.
		Iterator<String> keysIter = jsonObj.keys();
		while (keysIter.hasNext()) {
			String key = keysIter.next();
			String value = jsonObj.getString(key);
			if ("version".equals(key)) {
				// A non-numeric version, such as "2.1", leaves version at 0 and the entries are kept.
				try {
					table.version = Integer.valueOf(value);
				} catch (NumberFormatException e) {
				}
			} else {
				if (table.entries == null)
					table.entries = new LinkedList<ConfigEntry>();
				table.entries.add(new ConfigEntry(key, jsonObj.getString(key)));
			}
		}
		
		return table;
	}
}
