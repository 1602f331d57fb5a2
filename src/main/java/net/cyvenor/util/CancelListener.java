/*
 * Implemented by an activity; LoadingDialog checks for it with instanceof in its cancel callback.
 */
package net.cyvenor.util;

/**
 * Told when the user cancels the loading dialog shown for it.
 */
public interface CancelListener
{
    void onCancel();
}
