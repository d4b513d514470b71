/*
 * Replacement (written from its callers) of Cling's RouterException: enabling or disabling the
 * transport failed.
 */
package org.fourthline.cling.transport;

public class RouterException extends Exception {

    public RouterException(String message, Throwable cause) {
        super(message, cause);
    }
}
