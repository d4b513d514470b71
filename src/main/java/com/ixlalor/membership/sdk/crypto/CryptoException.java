/*
 * An unchecked exception that wraps a failure with a message and its cause; RsaSigner.sign throws
 * it.
 */
package com.ixlalor.membership.sdk.crypto;

/**
 * 加密异常
 * 
 */
public final class CryptoException extends RuntimeException
{
    private static final long serialVersionUID = -1108392076700488161L;

    public CryptoException(String message, Throwable e)
    {
        super(message, e);
    }
}
