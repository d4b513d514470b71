package com.ixlalor.optvassistant.dlna.entry;

import org.fourthline.cling.model.n.n;

/**
 * Wraps a content object of a media server device.
 *
 */
public class MediaEntry {

	private h.c.a.g.a.b_2 content;
	private n device;
	private Boolean isContainer;
	private String contentId;

	/**
	 * The constructor only takes items, so isContainer is always false and getContainer returns
	 * null for every entry built here.
	 */
	public MediaEntry(h.c.a.g.a.v.a_2 item, n refDevice) {
		device = refDevice;
		content = item;
		contentId = item.e();
		isContainer = false;
	}

	public h.c.a.g.a.u.a_2 getContainer() {
		if (isContainer) return (h.c.a.g.a.u.a_2) content; else return null;
	}

	public h.c.a.g.a.v.a_2 getItem() {
		if (!isContainer) return (h.c.a.g.a.v.a_2) content; else return null;
	}

	/**
	 * Equality compares contentId only, which is taken from item.e() at construction.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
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
		return content.j();
	}
}
