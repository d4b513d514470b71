/*
 * Receives local media folders, once when first ready and again when updated.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;

import java.util.List;

public interface LocalFolderListener {

	void onFoldersReady(List<LocalMediaFolder> folderList);

	void onFoldersUpdated(List<LocalMediaFolder> folders);
}
