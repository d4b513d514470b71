/*
 * Holds an object id, its container and an optional cached URL. A new entry starts uncached, and
 * getCachedUrl returns the URL only when the cached flag is set and the URL is non-null; otherwise
 * it returns null.
 */
package com.ixlalor.optvassistant.dlna.server;

/**
 * Cached lookup entry for a media object id.
 *
 */
public class CacheEntry {

	private String objectId;
	private org.fourthline.cling.support.model.container.Container item;
	private String cachedUrl;
	private boolean cached;

	public boolean isCached() {
		return cached;
	}

	public String getCachedUrl() {
		if (cached && cachedUrl!=null)
			return cachedUrl;
		else 
			return null;
	}

	public CacheEntry(String id, org.fourthline.cling.support.model.container.Container item) {
		objectId = id;
		this.item = item;
		cachedUrl = null;
		cached = false;
	}
}
