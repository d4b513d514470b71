/*
 * Groups the local videos found under one directory path, with a display name, thumbnail path and
 * count that callers fill in through setters after construction. Like LocalVideo, equality and
 * hash code depend only on path. count is stored separately and is not derived from videoList, and
 * videoList stays null until setVideoList is called.
 */
package com.ixlalor.optvassistant.localvideo;

import java.io.Serializable;
import java.util.List;

public class LocalVideoFolder implements Serializable {
	private String name;
	private String path;
	private List<LocalVideo> videoList;
	private int count;
	private String thumbPath;

	public LocalVideoFolder(String path) {
		super();
		this.path = path;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public List<LocalVideo> getVideoList() {
		return videoList;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LocalVideoFolder localVideoFolder = (LocalVideoFolder) obj;
		if (path != null ? !path.equals(localVideoFolder.path)
				: localVideoFolder.path != null) {
			return false;
		}
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public int hashCode() {
		return path != null ? path.hashCode() : 0;
	}

	public void setVideoList(List<LocalVideo> videoList) {
		this.videoList = videoList;
	}
}
