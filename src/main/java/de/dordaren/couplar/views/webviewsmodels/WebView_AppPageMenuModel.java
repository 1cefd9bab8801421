package de.dordaren.couplar.views.webviewsmodels;

/**
 * An item of the web app's menu: it opens a page (routerLink) or calls an Android function.
 */
public class WebView_AppPageMenuModel {
    public String iconCode;
    public String name;
    public String routerLink;
    public PlatformFunctionCall function;

    /**
     * The Android function the web app calls, with its params.
     */
    public static class PlatformFunctionCall {
        public String function;
        public String params;
    }
}
