/*
 * Checked exception that OfferWallSession.get throws on HTTP 503, with the response body as its
 * message.
 */
package net.cyvenor.util;

/**
 * The ad server answered that it is under maintenance.
 */
public class MaintenanceException extends Exception
{
    public MaintenanceException(String message)
    {
        super(message);
    }
}
