package com.ti.xpcom;

/**
 * Stand-in for the exception that the debug engine throws when it cannot take a request at all.
 */
public class XPCOMException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public XPCOMException(String message)
    {
        super(message);
    }
}
