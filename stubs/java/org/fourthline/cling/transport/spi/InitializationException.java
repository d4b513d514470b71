/*
 * Replacement (written from its callers) of Cling's InitializationException: the transport could
 * not be set up.
 */
package org.fourthline.cling.transport.spi;

public class InitializationException extends RuntimeException {

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
