package com.heytap.accessory.discovery;

/**
 * Stand-in for the accessory SDK's scan filter type: what a scan client may put in the scan
 * bundle to narrow the devices it hears about.
 */
public interface IScanFilter {
}
