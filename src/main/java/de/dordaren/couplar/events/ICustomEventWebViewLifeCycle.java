package de.dordaren.couplar.events;

/**
 * Listener of the web view's life cycle: loaded, closed with a selected book, VIP login asked.
 */
public interface ICustomEventWebViewLifeCycle {
    void OnWebViewLoaded();
    void OnWebViewClosed(String bookJson);
    void OnShowVipLogin(String menuItemName);
}
