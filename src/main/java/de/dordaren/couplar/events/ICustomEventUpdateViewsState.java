package de.dordaren.couplar.events;

import de.dordaren.couplarsdk.models.Book;

import java.util.List;

/**
 * Listener of changes to the native views: bottom sheet, recognition, menu, cache and book list.
 */
public interface ICustomEventUpdateViewsState {
    void OnNewBottomSheetState(int bottomSheetState);
    void OnInitRecognition(boolean withHowToPopUpReset);
    void OnMenuOpen(boolean isOpen);
    void OnClearCache();
    void UpdateBookList(List<Book> books);
}
