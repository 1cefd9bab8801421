/*
 * Keeps one SDK instance per process, whose handlers are built once and shared. The request
 * handler talks to the cloud, the file handler to storage, and the local states handler combines
 * the request handler with a database handler.
 */
package de.dordaren.couplarsdk;

import android.content.Context;

import de.dordaren.couplarsdk.access.CouplARLocalStatesHandler;
import de.dordaren.couplarsdk.access.ICouplARLocalStatesHandler;
import de.dordaren.couplarsdk.access.cloud.CouplARRequestHandler;
import de.dordaren.couplarsdk.access.cloud.ICouplARRequestHandler;
import de.dordaren.couplarsdk.access.db.CouplARDBHandler;
import de.dordaren.couplarsdk.access.files.CouplARFileHandler;

/**
 * Entry point of the SDK: one instance holds the request, file and local states handlers.
 */
public class CouplARSDK {

    private static CouplARSDK sInstance;

    public ICouplARLocalStatesHandler couplARLocalStatesHandler;
    public ICouplARRequestHandler couplARRequestHandler;
    public CouplARFileHandler couplARFileHandler;

    private CouplARSDK(Context context) {
        couplARRequestHandler = new CouplARRequestHandler();
        couplARFileHandler = CouplARFileHandler.newInstance();
        // The request handler must exist before this line, because the local states handler
        // receives it.
        couplARLocalStatesHandler = CouplARLocalStatesHandler.newInstance(couplARRequestHandler, CouplARDBHandler.newInstance(context), context);
    }

    /**
     * Creates the instance on the first call; later calls return it.
     */
    public static synchronized CouplARSDK getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is stored, so an Activity passed in is not kept alive
            // by the singleton.
            sInstance = new CouplARSDK(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static CouplARSDK getInstance() {
        return sInstance;
    }
}
