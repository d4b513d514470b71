/*
 * Two server URLs, both resolved from the same member.web key.
 */
package com.ixlalor.optvassistant.common;

public final class AccountUrls {
    /**
     * Both elements call ServiceConstants.server with an identical argument, so index 0 and index
     * 1 hold the same value.
     */
    public static final String urls[] = {ServiceConstants.server("member.web"), ServiceConstants.server("member.web")};
}
