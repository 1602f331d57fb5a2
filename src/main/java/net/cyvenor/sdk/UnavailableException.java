/*
 * Checked exception that getListType throws before any list type is set.
 */
package net.cyvenor.sdk;

/**
 * A session value that has not been set yet.
 */
public class UnavailableException extends Exception
{
    public UnavailableException(String message)
    {
        super(message);
    }
}
