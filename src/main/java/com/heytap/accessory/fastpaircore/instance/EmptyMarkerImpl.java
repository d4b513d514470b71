package com.heytap.accessory.fastpaircore.instance;

/**
 * 空类
 */
public final class EmptyMarkerImpl implements Marker {

}
