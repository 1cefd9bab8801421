package de.dordaren.couplar.access;

import java.util.List;

import okhttp3.Callback;

/**
 * Receives the app pages that AppPagesRequestHandler fetched, beside okhttp's own callback methods.
 */
public interface ICallbackAppPageHandler extends Callback {
    void onAppPagesRequestSuccess(List<?> responseObject);
}
