/*
 * Marker type with no methods, implemented by ServerBinderWrapper.
 */
package com.vellania.ars.server;

interface ServerHandle {
}
