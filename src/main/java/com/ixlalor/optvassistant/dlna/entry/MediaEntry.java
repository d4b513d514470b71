/*
 * Pairs a DIDL content object from the Cling UPnP library with the Service it came from, and bases
 * equality on the object's id. The one constructor takes an Item, so the container flag starts
 * false: getItem returns the wrapped object and getContainer returns null.
 */
package com.ixlalor.optvassistant.dlna.entry;

import org.fourthline.cling.model.meta.Service;

/**
 * Wraps a content object of a media server device.
 *
 */
public class MediaEntry {

	private org.fourthline.cling.support.model.DIDLObject content;
	private Service device;
	private Boolean isContainer;
	private String contentId;

	public MediaEntry(org.fourthline.cling.support.model.item.Item item, Service refDevice) {
		device = refDevice;
		content = item;
		contentId = item.getId();
		isContainer = false;
	}

	public org.fourthline.cling.support.model.container.Container getContainer() {
		if (isContainer) return (org.fourthline.cling.support.model.container.Container) content; else return null;
	}

	public org.fourthline.cling.support.model.item.Item getItem() {
		if (!isContainer) return (org.fourthline.cling.support.model.item.Item) content; else return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Only contentId is compared, so entries for the same id from two different services count
		// as equal.
		if (o == null || MediaEntry.class != o.getClass()) return false;
		MediaEntry that = (MediaEntry) o;
		if(!contentId.equals(that.contentId))
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		return content.hashCode();
	}
	@Override
	public String toString() {
		// Returns the wrapped object's title.
		return content.getTitle();
	}
}
