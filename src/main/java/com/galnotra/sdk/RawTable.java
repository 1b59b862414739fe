/*
 * A list of name, host and rank entries parsed from tab-separated text, with per-resource caching
 * of raw-resource loads and case-insensitive lookup by name.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RawTable extends ArrayList<RawTable.Entry> {

    /**
     * Keyed by resource id. Entries are never removed, so every later load of the same id returns
     * the same instance.
     */
    private static final Map<Integer, RawTable> cache = new HashMap<Integer, RawTable>();

    /**
     * Returns null for a null context or resource id 0. Otherwise it returns the cached table, or
     * parses and caches a new one. parseStream always returns a table, so a resource that yields
     * no lines is cached as an empty table.
     */
    public static RawTable loadFromResource(Context context, @RawRes int resource) {
        RawTable table = null;
        if (context != null && resource != 0) {
            if (cache.containsKey(resource)) {
                table = cache.get(resource);
            } else {
                Resources res = context.getResources();
                table = parseStream(res.openRawResource(resource));
                if (table != null) {
                    cache.put(resource, table);
                }
            }
        }
		return table;
    }

	/**
	 * Each line is split on tabs and needs at least three fields: name, host and rank. Extra
	 * fields are ignored and shorter lines are skipped. A non-numeric rank still adds the entry
	 * with rank 0; for example, "a\tb\tx" gives (a, b, 0). A null stream yields an empty table,
	 * and a read error keeps the entries parsed so far.
	 */
	public static RawTable parseStream(InputStream stream) {
		RawTable table = new RawTable();
		if (stream != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(stream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split("\t");
					if (parts.length >= 3) {
						Entry entry = new Entry();
						entry.name = parts[0];
						entry.host = parts[1];
						try {
							entry.rank = Integer.parseInt(parts[2]);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
                        table.add(entry);
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return table;
	}

	/**
	 * Returns the first entry whose name matches ignoring case. A null name, or no match, gives
	 * null.
	 */
	public Entry findByName(String name) {
		if (name != null) {
			for (Entry entry : this) {
				if (entry != null && name.equalsIgnoreCase(entry.name)) {
					return entry;
				}
			}
		}
		return null;
	}

	public static class Entry {
        public String name;
        public String host;
        public int rank;
    }

}
