package de.dordaren.couplar.events;

/**
 * Listener that hands books, pages, contents, download states and the spinner to the web app.
 */
public interface ICustomEventLibrary {
    void OnNewBookListSet(String newBookJson);
    void OnNewBookIdSet(String bookId);
    void OnNewBookPageListSet(String newBookPageList);
    void OnNewBookPageContentListSet(String bookPageId, String newBookPageContentList);
    void OnDownloadStatusChanged(String bookId, String bookPageId, String contentId, Integer downloadStatus);
    void OnShowSpinner();
    void OnHideSpinner();
}
