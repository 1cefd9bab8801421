/*
 * Routes app events from senders to registered listeners through one shared instance holding five
 * ArrayLists, one per listener interface. A sender calls an invoke_ method, which walks one list
 * in registration order and calls the same callback on each listener. Nothing is queued, so every
 * callback runs on the sender's thread before invoke_ returns. Listeners join and leave through
 * the add_/remove_ pair for their list and stay referenced until they are removed. Several invoke_
 * methods share a list, and the list chosen does not always match the method's name or its
 * neighbours, so check which interface a new event belongs to.
 */
package de.dordaren.couplar.events;

import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.BookPageContent;

import java.util.ArrayList;
import java.util.List;

// observer pattern with multiple listener in one class per event (as singleton)
public class GlobalEventEmitter {

    // observer list for each feature
    private List<ICustomEventWebViewLifeCycle> customEventWebViewLifeCycleListenersList;
    /**
     * This list takes every ICustomEventUpdateViewsState event: bottom sheet state, recognition
     * init, menu open, cache clearing and book list updates.
     */
    private List<ICustomEventUpdateViewsState> customEventUpdateViewsStateList;
    /**
     * Screen listeners are notified by invoke_OnSetMenuDynamic, invoke_SetNewScreen,
     * invoke_ClearScreenHistory, invoke_SetLanguageCodeWebView, invoke_WebViewPreviousScreen,
     * invoke_OnShowDialog and invoke_SetCurrentBookBarrierResolveStatus.
     */
    private List<ICustomEventWebViewScreens> customEventWebViewScreensList;
    /**
     * Library listeners get download-status and spinner events as well as book data.
     */
    private List<ICustomEventLibrary> customEventLibraryList;
    /**
     * Only invoke_ContentExecuted walks this list.
     */
    private List<ICustomEventContents> customEventContents;

    // singleton pattern
    private static volatile GlobalEventEmitter sInstance = null;
    private GlobalEventEmitter() {
        customEventWebViewLifeCycleListenersList = new ArrayList<>();
        customEventUpdateViewsStateList = new ArrayList<>();
        customEventWebViewScreensList = new ArrayList<>();
        customEventLibraryList = new ArrayList<>();
        customEventContents = new ArrayList<>();
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static GlobalEventEmitter getInstance()
    {
        // Because sInstance is volatile, this unlocked first check sees a fully built instance
        // once another thread has published it.
        if (sInstance == null) {
            synchronized (GlobalEventEmitter.class) {
                // Checked again under the lock: another thread may have created it meanwhile.
                if (sInstance == null) sInstance = new GlobalEventEmitter();
            }
        }

        return sInstance;
    }

    /**
     * ArrayList keeps duplicates, so a listener added twice is called twice per invoke, and one
     * remove call drops only one copy. The same holds for every add_ method below.
     */
    public void add_WebViewLifeCycleEventListener(ICustomEventWebViewLifeCycle listener){
        customEventWebViewLifeCycleListenersList.add(listener);
    }

    public void remove_WebViewLifeCycleEventListener(ICustomEventWebViewLifeCycle listener){
        customEventWebViewLifeCycleListenersList.remove(listener);
    }

    public void invoke_OnWebViewLoaded(){
        // A listener that adds or removes a listener of this same list inside its callback makes
        // the for-each iterator throw ConcurrentModificationException. The lists are
        // unsynchronized, so registration and invocation have to stay on one thread.
        for(ICustomEventWebViewLifeCycle listener: customEventWebViewLifeCycleListenersList){
            listener.OnWebViewLoaded();
        }
    }

    public void invoke_OnWebViewClosed(String page){
        for(ICustomEventWebViewLifeCycle listener: customEventWebViewLifeCycleListenersList){
            listener.OnWebViewClosed(page);
        }
    }

    /**
     * Although it sits with the life-cycle methods, this event goes to the screens list, so
     * life-cycle listeners never receive it.
     */
    public void invoke_OnSetMenuDynamic(String menu){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnSetMenuDynamic(menu);
        }
    }


    /**
     * Registering here subscribes the listener to all five ICustomEventUpdateViewsState callbacks,
     * not only to bottom sheet state.
     */
    public void add_BottomSheetStateEventListener(ICustomEventUpdateViewsState listener){
        customEventUpdateViewsStateList.add(listener);
    }

    public void remove_BottomSheetStateEventListener(ICustomEventUpdateViewsState listener){
        customEventUpdateViewsStateList.remove(listener);
    }

    /**
     * The int state is forwarded unchecked; its meaning is left to the listeners.
     */
    public void invoke_UpdateBottomSheetState(int state){
        for(ICustomEventUpdateViewsState listener: customEventUpdateViewsStateList){
            listener.OnNewBottomSheetState(state);
        }
    }

    public void add_WebViewScreensEventListener(ICustomEventWebViewScreens listener){
        customEventWebViewScreensList.add(listener);
    }

    public void remove_WebViewScreensEventListener(ICustomEventWebViewScreens listener){
        customEventWebViewScreensList.remove(listener);
    }

    public void invoke_SetNewScreen(String screen, String bookid){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnLoadSpecificScreen(screen, bookid);
        }
    }

    public void invoke_ClearScreenHistory(){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnClearScreenHistory();
        }
    }

    public void invoke_SetLanguageCodeWebView(String translationJsonString){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnLanguageCodeUpdate(translationJsonString);
        }
    }

    public void invoke_WebViewPreviousScreen(){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnPreviousScreen();
        }
    }

    public void add_CustomEventLibraryEventListener(ICustomEventLibrary listener){
        customEventLibraryList.add(listener);
    }

    public void remove_CustomEventLibraryEventListener(ICustomEventLibrary listener){
        customEventLibraryList.remove(listener);
    }

    /**
     * Book data travels as JSON strings, and nothing is parsed here, so each listener decodes the
     * string itself.
     */
    public void invoke_SetBookList(String jsonStringBooks){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnNewBookListSet(jsonStringBooks);
        }
    }

    public void invoke_SetNewBookId(String bookId){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnNewBookIdSet(bookId);
        }
    }

    public void invoke_SetBookPageList(String jsonStringBookPageList){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnNewBookPageListSet(jsonStringBookPageList);
        }
    }

    public void invoke_SetBookPageContentList(String bookId, String jsonStringBookPageContentList){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnNewBookPageContentListSet(bookId, jsonStringBookPageContentList);
        }
    }


    public void add_CustomEventContentsEventListener(ICustomEventContents listener){
        customEventContents.add(listener);
    }
    public void remove_CustomEventContentsEventListener(ICustomEventContents listener){
        customEventContents.remove(listener);
    }
    public void invoke_ContentExecuted(BookPageContent content){
        for(ICustomEventContents listener: customEventContents){
            listener.OnContentExecuted(content);
        }
    }

    /**
     * The status is forwarded unchecked, null included. DownloadStatuses holds Integer values 0 to
     * 2 of this same type.
     */
    public void invoke_SetDownloadingStatus(String bookId, String pageId, String contentId, Integer status){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnDownloadStatusChanged(bookId, pageId, contentId, status);
        }
    }

    /**
     * No count is kept: each show and each hide is forwarded as it arrives, so balancing them is
     * up to the senders or the listeners.
     */
    public void invoke_ShowSpinner(){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnShowSpinner();
        }
    }

    public void invoke_HideSpinner(){
        for(ICustomEventLibrary listener: customEventLibraryList){
            listener.OnHideSpinner();
        }
    }

    public void invoke_OnShowDialog(String dialogName){
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnShowDialog(dialogName);
        }
    }

    public void invoke_InitRecognition(boolean init) {
        for(ICustomEventUpdateViewsState listener: customEventUpdateViewsStateList){
            listener.OnInitRecognition(init);
        }
    }

    public void invoke_MenuOpenStatus(boolean open) {
        for(ICustomEventUpdateViewsState listener: customEventUpdateViewsStateList){
            listener.OnMenuOpen(open);
        }
    }

    /**
     * Goes to the screens list under a different callback name, OnUpdateBarrierInWebview, with
     * both strings passed through.
     */
    public void invoke_SetCurrentBookBarrierResolveStatus(String status, String contentUrl) {
        for(ICustomEventWebViewScreens listener: customEventWebViewScreensList){
            listener.OnUpdateBarrierInWebview(status, contentUrl);
        }
    }

    public void invoke_clearCache() {
        for(ICustomEventUpdateViewsState listener: customEventUpdateViewsStateList) {
            listener.OnClearCache();
        }
    }

    /**
     * Goes to the life-cycle list, not the screens list.
     */
    public void invoke_OnShowVipLogin(String collectionKey) {
        for(ICustomEventWebViewLifeCycle listener: customEventWebViewLifeCycleListenersList){
            listener.OnShowVipLogin(collectionKey);
        }
    }

    /**
     * Unlike the library events, this passes Book objects. The same list object reaches every
     * listener uncopied, so a change one listener makes is visible to the listeners called after
     * it.
     */
    public void invoke_UpdateBookList(List<Book> books) {
        for(ICustomEventUpdateViewsState listener: customEventUpdateViewsStateList) {
            listener.UpdateBookList(books);
        }
    }
}
