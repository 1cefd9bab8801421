package de.dordaren.couplar.events;

/**
 * Listener that shows screens, dialogs, the menu and barrier states in the web app.
 */
public interface ICustomEventWebViewScreens {
    void OnLoadSpecificScreen(String route, String params);
    void OnClearScreenHistory();
    void OnLanguageCodeUpdate(String lang);
    void OnPreviousScreen();
    void OnShowDialog(String jsonString);
    void OnSetMenuDynamic(String jsonArrayString);
    void OnUpdateBarrierInWebview(String bookId, String barrierType);
}
