/*
 * A marker interface with no methods; FastPairUploader holds one as its listener.
 */
package com.heytap.accessory.fastpaircore.upload;

public interface UploadListener {
}
