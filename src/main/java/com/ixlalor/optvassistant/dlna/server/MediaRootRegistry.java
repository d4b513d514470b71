package com.ixlalor.optvassistant.dlna.server;

import h.c.a.g.a.t;

import java.util.HashMap;

/**
 * Registry of the media server's root entries.
 *
 */
public class MediaRootRegistry {

	/**
	 * Must stay above rootEntry: static fields initialize in order, and createRootEntry writes
	 * into roots.
	 */
	private static HashMap<String, CacheEntry> roots = new HashMap<String, CacheEntry>();
	private static CacheEntry rootEntry = createRootEntry();

	// ==========================================================================================
	// creation
	// ==========================================================================================
	protected static CacheEntry createRootEntry(){
		h.c.a.g.a.u.a_2 dir = new h.c.a.g.a.u.a_2();
		dir.o("0");
		dir.p("-1");
		dir.r("GNaP MediaServer root directory");
		dir.n("GNaP Media Server");
		dir.q(true);
		dir.z(true);
		dir.s(t.NOT_WRITABLE);
		dir.y(0);
		CacheEntry entry = new CacheEntry("0", dir);
		roots.put("0", entry);
		return entry;
	}
	// ==========================================================================================
	// Caching
	// ==========================================================================================
	public static CacheEntry getEntry(String objectId) {
		if(roots.containsKey(objectId)){
			return roots.get(objectId);
		} else
			return null;
	}
	public static boolean hasEntry(String objectId) {
		return roots.containsKey(objectId);
	}
}
