package de.dordaren.couplarsdk.access.cloud;


import okhttp3.Callback;

/**
 * Callback of the SDK that receives the result of a connectivity check, beside okhttp's own callback methods.
 */
public interface ICallbackIsOnline extends Callback {
    void isOnline(boolean isOnline);
}
