package com.heytap.accessory.fastpaircore.instance;

/**
 * 接口，实例持有的规范
 */
public interface Marker {

}
