/*
 * Declares an empty public class with no fields or methods.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

public class ScannerStateHolder {
}
