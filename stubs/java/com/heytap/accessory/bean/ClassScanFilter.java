package com.heytap.accessory.bean;

import com.heytap.accessory.discovery.IScanFilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Stand-in for the accessory SDK's filter: the device classes a client wants, minor classes per
 * major class (minor 0 takes any).
 */
public class ClassScanFilter implements IScanFilter {
    private final Map<Integer, HashSet<Integer>> map = new HashMap<>();

    public Map<Integer, HashSet<Integer>> getMap() {
        return map;
    }
}
