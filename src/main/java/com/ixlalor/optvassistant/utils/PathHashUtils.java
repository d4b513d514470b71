package com.ixlalor.optvassistant.utils;

/**
 * Stable ids for files found by walking the disk.
 */
public class PathHashUtils {

    /**
     * 32 lowercase hex digits (MD5) of the path: the same path always gives the same id, and the id
     * is safe inside a URL path.
     */
    public static String hashPath(String path) {
        return Md5SignUtils.md5(path);
    }
}
