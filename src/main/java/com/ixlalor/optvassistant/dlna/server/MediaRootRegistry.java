/*
 * Holds a static map of object ids to CacheEntry, which MediaHttpServer uses to resolve request
 * ids. At class initialisation the map gets one root container with id "0".
 */
package com.ixlalor.optvassistant.dlna.server;

import org.fourthline.cling.support.model.WriteStatus;

import java.util.HashMap;

/**
 * Registry of the media server's root entries.
 *
 */
public class MediaRootRegistry {

	/**
	 * Must be declared before rootEntry, because createRootEntry writes into this map while the
	 * static fields are being initialised.
	 */
	private static HashMap<String, CacheEntry> roots = new HashMap<String, CacheEntry>();
	private static CacheEntry rootEntry = createRootEntry();

	// ==========================================================================================
	// creation
	// ==========================================================================================
	protected static CacheEntry createRootEntry(){
		// Parent id "-1" marks the root as having no parent, and childCount starts at 0.
		org.fourthline.cling.support.model.container.Container dir = new org.fourthline.cling.support.model.container.Container();
		dir.setId("0");
		dir.setParentID("-1");
		dir.setTitle("GNaP MediaServer root directory");
		dir.setCreator("GNaP Media Server");
		dir.setRestricted(true);
		dir.setSearchable(true);
		dir.setWriteStatus(WriteStatus.NOT_WRITABLE);
		dir.setChildCount(0);
		CacheEntry entry = new CacheEntry("0", dir);
		// Registering under "0" makes hasEntry("0") true from class load onward.
		roots.put("0", entry);
		return entry;
	}
	// ==========================================================================================
	// Caching
	// ==========================================================================================
	public static CacheEntry getEntry(String objectId) {
		// Returns null for an id that is not registered; callers such as MediaHttpServer.serve
		// check hasEntry first.
		if(roots.containsKey(objectId)){
			return roots.get(objectId);
		} else
			return null;
	}
	public static boolean hasEntry(String objectId) {
		return roots.containsKey(objectId);
	}
}
