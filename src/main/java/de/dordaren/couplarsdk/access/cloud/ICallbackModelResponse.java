package de.dordaren.couplarsdk.access.cloud;

import java.util.List;

import okhttp3.Callback;

/**
 * Callback of the SDK that receives a model list built from the cloud or the database, beside okhttp's own callback methods.
 */
public interface ICallbackModelResponse extends Callback {
    void onModelBuildSuccess(List<?> modelObject);
}
