/*
 * Passed to every process call; it declares no members.
 */
package com.ixlalor.tv.call.api.processor;

public interface PacketContext {
}
