package de.dordaren.couplar.views.webviewsmodels;

/**
 * The web app's request for a menu page, e.g. {"page": "aboutUs"}.
 */
public class WebView_PageRequestModel {
    public String page;

    public String getPage() {
        return page;
    }
}
