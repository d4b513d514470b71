/*
 * Replacement (written from its callers) of Cling's WriteStatus: whether a DIDL object may be changed.
 */
package org.fourthline.cling.support.model;

public enum WriteStatus {
    WRITABLE, PROTECTED, NOT_WRITABLE, UNKNOWN, MIXED
}
