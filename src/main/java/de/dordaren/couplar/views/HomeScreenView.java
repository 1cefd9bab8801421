/*
 * Runs the home screen, which hosts a camera scan fragment and a bottom-sheet web view fragment
 * and links them to each other through the global event emitter. At creation the book list is read
 * from shared preferences as JSON. It is sent to the web view once that has loaded, and the
 * currently selected book is stored separately as JSON and re-read wherever it is needed. Choosing
 * a book loads its couple package file and starts recognition in the scan fragment, and scan
 * results drive navigation in the web view. Bottom sheet states start and stop the camera, restyle
 * the action bar, and start or cancel one delayed how-to popup timer held in handler and runnable.
 */
package de.dordaren.couplar.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.craftar.CraftARActivity;
import com.craftar.CraftARError;
import com.craftar.CraftARResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplar.events.ICustomEventUpdateViewsState;
import de.dordaren.couplar.events.ICustomEventWebViewLifeCycle;
import de.dordaren.couplar.utils.NetworkChangeReceiver;
import de.dordaren.couplar.utils.VipLoginUtils;
import de.dordaren.couplar.views.contentplayer.manager.ContentPlayerManager;
import de.dordaren.couplar.views.webviewsmodels.WebView_AppPageMenuModel;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.ICouplARLocalStatesHandler;
import de.dordaren.couplarsdk.access.cloud.ICallbackFile;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Book;
import de.dordaren.couplarsdk.models.FileBundle;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

public final class HomeScreenView extends CraftARActivity
        implements HomeScreenFragment.OnScanFragmentListener, HowToMessageDialogClass.HowToMessageDialogCallBack, ICustomEventUpdateViewsState, ICustomEventWebViewLifeCycle {

    /**
     * Time in milliseconds of the last back press while the sheet was collapsed, used for the
     * double-press exit in onBackPressed.
     */
    private long pressedTime;
    /**
     * True only between onStart and onStop, and searchResults drops any results that arrive
     * outside that window.
     */
    private boolean isActivityRunning;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private WebViewScreensFragment webViewScreensFragment;
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout actionBar;
    private ImageView couplarLogo;
    private ImageButton libraryButton, scanButton, bookmarksButton, menuButton;
    private ImageView backButton;
    private HomeScreenFragment homeScreenFragment;
    /**
     * Toggled by the menu button and reset by OnWebViewClosed; while true, the expanded state
     * keeps the close icon instead of the burger icon.
     */
    private boolean menuButtonPressed = false;
    /**
     * Set by OnMenuOpen; while true, menu button clicks are ignored, and the back button or a back
     * press clears it.
     */
    private boolean menuOptionOpen = false;
    private ContentPlayerManager contentPlayerManager;
    private Handler handler;
    /**
     * The one pending how-to popup task; startHandler replaces it, and stopHandler can only cancel
     * the task this field holds.
     */
    private Runnable runnable;
    /**
     * Books as parsed from preferences or replaced by UpdateBookList; its size feeds the help
     * dialog and decides auto-selection in checkBookSelectedOnBooksChanged.
     */
    private List<Book> bookList = new ArrayList<>();
    private FrameLayout frameLayoutHomescreenBottomsheet;
    /**
     * True while the sheet is expanded and false once collapsed; onDialogBoxClose reschedules the
     * popup only while it is false.
     */
    private boolean isBottomsheetOpen = false;
    /**
     * Starts from the launching intent and is rewritten in OnWebViewClosed; it decides between
     * collapsing to scan a book and expanding the library.
     */
    private boolean isPrintProjectSelected;
    private NetworkChangeReceiver mNetworkReceiver;
    private FragmentTransaction fragmentTransactionWebView;
    private HowToMessageDialogClass howToMessageDialogClass;

    @Override
    public void onPostCreate() {
        // The layout must be set first, because every findViewById below and the fragment
        // containers depend on it.
        setContentView(R.layout.activity_home_screen);

        frameLayoutHomescreenBottomsheet = findViewById(R.id.fragment_homescreen_bottomsheet);
        bottomSheetBehavior = BottomSheetBehavior.from(frameLayoutHomescreenBottomsheet);
        actionBar = findViewById(R.id.action_bar);
        couplarLogo = findViewById(R.id.couplar_logo);
        couplarLogo.setImageResource(R.drawable.ic_border_klett_4cw_m);
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcast();
        // The launching intent must carry this boolean extra; the cast unboxes the value directly.
        isPrintProjectSelected = (boolean) getIntent().getExtras().get("isPrintProjectSelected");
        String jsonProjects = SharedPreferencesManager.getInstance().getBookList(getApplicationContext());
        // The anonymous TypeToken subclass keeps the generic type List<Book>, so Gson builds Book
        // objects rather than generic maps.
        Type listType = new TypeToken<List<Book>>() {
        }.getType();
        // Gson returns null for null or empty JSON: with no stored list, bookList stays empty.
        bookList = new Gson().fromJson(jsonProjects, listType);
        if (bookList == null) bookList = new ArrayList<>();
        contentPlayerManager = new ContentPlayerManager(this);
        webViewScreensFragment = WebViewScreensFragment.newInstance();
        // The web view fragment fills the bottom sheet container and the scan fragment fills the
        // scan container; both transactions are committed asynchronously.
        fragmentTransactionWebView = getFragmentManager().beginTransaction();
        fragmentTransactionWebView.replace(R.id.fragment_homescreen_bottomsheet, webViewScreensFragment);
        fragmentTransactionWebView.commit();
        homeScreenFragment = HomeScreenFragment.newInstance();
        FragmentTransaction fragmentTransactionScan = getFragmentManager().beginTransaction();
        fragmentTransactionScan.replace(R.id.fragment_scan, homeScreenFragment);
        fragmentTransactionScan.commit();
        // Created here with no looper argument, so the popup timer runs on the thread that runs
        // onPostCreate.
        handler = new Handler();
        howToMessageDialogClass = new HowToMessageDialogClass(this, this);
        // The action bar has no height until the first layout pass, so the offset is set in a
        // one-time layout listener that removes itself on its first call.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //!! important to set to the height of the action bar otherwise the animation of the action bar will be wrong
                bottomSheetBehavior.setExpandedOffset(actionBar.getHeight());
            }
        });

        // With fitToContents off, the behavior uses the expanded offset, so the expanded sheet
        // stops just below the action bar instead of covering it.
        bottomSheetBehavior.setFitToContents(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Parsed on every state change but used only when dragging: the stored book's
                // overview, else the library.
                String jsonBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
                Book book = new Gson().fromJson(jsonBook, Book.class);
                // Collapsed means the scanning view: the camera restarts, the web view goes to the
                // home screen with its history cleared, the bar turns transparent and the popup
                // timer restarts. Expanded stops the camera and the timer.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        webViewScreensFragment.setBottomSheetTitleVisibility(View.VISIBLE);
                        homeScreenFragment.startCam();
                        isBottomsheetOpen = false;
                        Log.d(HomeScreenView.class.getName(), "BottomSheetBehavior.STATE_COLLAPSED");
                        GlobalEventEmitter.getInstance().invoke_SetNewScreen("HOME", "");
                        GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                        //set actionbar back to transparent
                        actionBar.setBackgroundColor(Color.TRANSPARENT);//set transparante background
                        couplarLogo.setImageResource(R.drawable.ic_border_klett_4cw_m);
                        startHandler(CouplArConstants.HOW_TO_MESSAGE_TIME_DEFAULT, false);
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        webViewScreensFragment.setBottomSheetTitleVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        stopHandler();
                        GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                        // A stored book with a non-empty id opens its overview; a missing book, an
                        // empty string in preferences or a null id falls back to the library.
                        if (book != null && book.getId() != null && !book.getId().isEmpty()) {
                            GlobalEventEmitter.getInstance().invoke_SetNewScreen("BOOKOVERVIEW", book.getId());
                        } else {
                            GlobalEventEmitter.getInstance().invoke_SetNewScreen("LIBRARY", "");
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        stopHandler();
                        isBottomsheetOpen = true;
                        actionBar.setBackgroundColor(Color.WHITE);
                        couplarLogo.setImageResource(R.drawable.ic_border_klett_4cw_m);
                        // When the sheet was opened through the menu button, the close icon set by
                        // that click is kept instead of being replaced by the burger icon.
                        if (!menuButtonPressed) {
                            menuButton.setBackgroundResource(R.drawable.ic_lines_burger_black);
                        }
                        webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                        homeScreenFragment.stopCam();
                        break;
                    default:
                        //do nothing
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
            }
        });
        // display update message box if first time
        if (SharedPreferencesManager.getInstance().getFirstTimeAppOpen(getApplicationContext())) {
            if(CouplArConstants.shownUpdatePopup) {
            howToMessageDialogClass.displayImpUpdateMessageDialog(R.string.update_message_title, R.string.update_message_box_text);
            }
        } else {
            //not first time on open, start timer to display help popup
            startHandler(CouplArConstants.HOW_TO_MESSAGE_TIME_DEFAULT, false);
        }

        // Buttons are bound last; the expanded branch of the sheet callback uses menuButton, which
        // is only assigned in this call.
        assignAndHandleButtons();
    }


    @Override
    public void onStart() {
        // Listeners are added here and removed in onStop, so emitter events reach this activity
        // only while it is started.
        GlobalEventEmitter.getInstance().add_BottomSheetStateEventListener(this);
        GlobalEventEmitter.getInstance().add_WebViewLifeCycleEventListener(this);
        super.onStart();
        isActivityRunning = true;

    }

    @Override
    public void onResume() {
        // The menu is rebuilt on resume while VIP login is active, so its login entry reads as
        // logout after the login activity started from OnShowVipLogin returns.
        if (SharedPreferencesManager.getInstance().getVipLoginActive(getApplicationContext())) {
            configureMenuOption();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        GlobalEventEmitter.getInstance().remove_BottomSheetStateEventListener(this);
        GlobalEventEmitter.getInstance().remove_WebViewLifeCycleEventListener(this);
        isActivityRunning = false;
        stopHandler();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown clears disposables, cancels the popup timer, unregisters the network receiver
        // and detaches contentPlayerManager from the emitter's content listeners.
        compositeDisposable.clear();
        stopHandler();
        unregisterNetworkChanges();
        GlobalEventEmitter.getInstance().remove_CustomEventContentsEventListener(contentPlayerManager);
        super.onDestroy();
    }

    @Override
    public void setCouplePackageFailed(final CraftARError craftARError) {
        // Shows and logs the recognition library's error code and message when a couple package
        // could not be set.
        final String message = "setCouplePackageFailed failed! (" + craftARError.getErrorCode() + "):" + craftARError.getErrorMessage();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Log.e(HomeScreenView.class.getName(), "setCouplePackageFailed (" + craftARError.getErrorCode() + "):" + craftARError.getErrorMessage());
    }

    @Override
    public void onPreviewStarted(int previewWidth, int previewHeight) {

    }

    @Override
    public void couplePackageReady(List<CraftARError> errorList) {
    }

    @Override
    public void searchResults(final List<CraftARResult> resultsList, final long resultId, final int resultCode) {

        // Results that arrive after onStop are dropped, so no navigation or barrier update runs
        // while the activity is not visible.
        if (!isActivityRunning) return;
        if (resultsList.size() > 0) {
            // Item names are collected in result order, and only the first one is used by
            // showResults.
            final ArrayList<String> arrayList = new ArrayList<>();
            for (CraftARResult result : resultsList) {
                arrayList.add(result.getItem().getItemName());
            }
            //check book local if has barrier type SCAN

            String jsonBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
            Book currentSelectedBook = new Gson().fromJson(jsonBook, Book.class);
            // Every SCAN barrier of the stored book is marked resolved and passed to handleBarrier
            // with UPDATE. setResolved changes only the object parsed here, so the stored state
            // changes only through that call.
            currentSelectedBook.getBarriers().forEach(barrier -> {
                if (barrier.getBarrierType().equals("SCAN")) {
                    barrier.setResolved(true);
                    CouplARSDK.getInstance().couplARLocalStatesHandler.handleBarrier(getApplicationContext(), barrier.getBookRefId(), barrier, "UPDATE", new ICallbackModelResponse() {
                        @Override
                        public void onModelBuildSuccess(List<?> list) {
                            // Only a successful update emits the barrier's resolve status; failure
                            // and raw response callbacks do nothing.
                            GlobalEventEmitter.getInstance().invoke_SetCurrentBookBarrierResolveStatus(barrier.getBookRefId(), barrier.getBarrierType());
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                        }
                    });
                }
            });

            // Navigation runs right away and does not wait for the barrier callbacks above.
            showResults(arrayList);

        } else {
            // An empty result list opens the help dialog, which gets the number of known books.
            howToMessageDialogClass.displayHelpMessageDialog(bookList.size());
        }
    }

    @Override
    public void searchFailed(CraftARError craftARError, int retryCount) {
        // A failed search opens the same help dialog as an empty result, and the error is logged.
        howToMessageDialogClass.displayHelpMessageDialog(bookList.size());
        Log.e(HomeScreenView.class.getName(), "Search failed(" + craftARError.getErrorCode() + "):" + craftARError.getErrorMessage());
    }

    @Override
    public void onCameraOpenFailed() {

    }

    @Override
    public void onCreateScanFragment() {

    }

    // loads the couple package of the selected book and inits the recognition with it
    private void initRecognitionWithDownloadedCouplePackage(boolean isNewBookSelected) {
        // The first call after install clears the first-time flag, so later launches start the
        // popup timer instead of the update message.
        if (SharedPreferencesManager.getInstance().getFirstTimeAppOpen(getApplicationContext())) {
            SharedPreferencesManager.getInstance().setFirstTimeAppOpen(getApplicationContext());
        }

        String jsonBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
        Book book = new Gson().fromJson(jsonBook, Book.class);

        // When not forced, a book whose id already names the scan fragment's loaded collection is
        // skipped. For example, book b1 with collection b1 and a false flag returns without
        // reloading.
        if (!isNewBookSelected && homeScreenFragment.getCollectionSuccessfullyAdded() && homeScreenFragment.getCraftAROnDeviceCollection().getName().equals(book.getId())) {
            return;
        }

        ICouplARLocalStatesHandler couplARLocalStatesHandler = CouplARSDK.getInstance().couplARLocalStatesHandler;
        // Only the first entry of the book's zip bundle is loaded; a book without a bundle leaves
        // recognition unchanged.
        if (book != null && book.getZipBundle() != null && !book.getZipBundle().isEmpty()) {

            File cachedFile = CouplARSDK.getInstance().couplARFileHandler.getCouplePackageDir(this, book.getId(), true);

            // The callback receives the local file and passes it to the scan fragment to start
            // recognition; a failure is only logged, and the previous collection stays active.
            couplARLocalStatesHandler.loadOrFetchFile((FileBundle) book.getZipBundle().get(0), cachedFile, new ICallbackFile() {
                @Override
                public void onFileLoadSuccess(File cachedFile) {
                    homeScreenFragment.initRecognition(HomeScreenView.this, cachedFile);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("HomeView", "download fail: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }
            });

        }
    }


    /**
     * Callers pass only non-empty lists; the first recognized item name opens that page's content
     * list with the screen history cleared.
     */
    private void showResults(final List<String> results) {
        GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
        GlobalEventEmitter.getInstance().invoke_SetNewScreen("BOOKPAGECONTENTLIST", results.get(0));

    }


    /**
     * Each button stops the popup timer before acting. Sheet states are requested through the
     * emitter rather than set directly on the behavior.
     */
    public void assignAndHandleButtons() {
        libraryButton = findViewById(R.id.button_library);
        scanButton = findViewById(R.id.button_scan);
        bookmarksButton = findViewById(R.id.button_bookmark);
        menuButton = findViewById(R.id.button_menu);
        backButton = findViewById(R.id.menu_option_back);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopHandler();
                Log.d(HomeScreenView.class.getName(), "Library clicked");
                webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                GlobalEventEmitter.getInstance().invoke_SetNewScreen("LIBRARY", "");
                GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopHandler();
                homeScreenFragment.toggleAnimation(true);
                // Starts the scan animation and one recognition search, whose outcome is handled
                // by searchResults or searchFailed.
                homeScreenFragment.singleShotSearch();
            }
        });

        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                GlobalEventEmitter.getInstance().invoke_SetNewScreen("BOOKMARKS", "");
                stopHandler();
                Log.d(HomeScreenView.class.getName(), "Bookmarks clicked");
                webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopHandler();
                if (menuOptionOpen) {
                    //no input allowed while a menu option is open
                    return;
                }
                // The first press opens the menu screen with the close icon and an expanded sheet.
                // A second press restores the burger icon and sends the web view back one screen.
                menuButtonPressed = !menuButtonPressed;
                if (menuButtonPressed) {
                    menuButton.setBackgroundResource(R.drawable.ic_x);
                    GlobalEventEmitter.getInstance().invoke_SetNewScreen("MENU", "");
                    configureMenuOption();
                    webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                    GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);

                } else {
                    menuButton.setBackgroundResource(R.drawable.ic_lines_burger_black);
                    GlobalEventEmitter.getInstance().invoke_WebViewPreviousScreen();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the open menu option, swaps the back button out for the menu button and
                // clears menuOptionOpen, so menu clicks work again.
                GlobalEventEmitter.getInstance().invoke_WebViewPreviousScreen();
                backButton.setVisibility(View.INVISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                menuOptionOpen = false;

            }
        });
    }

    /**
     * Builds the web menu from parallel arrays in CouplArConstants.MenuItems, all indexed by i.
     * The icon, router link and callback arrays must be at least as long as menuItems.
     */
    private void configureMenuOption() {
        List<WebView_AppPageMenuModel> menuList = new ArrayList();
        for (int i = 0; i < CouplArConstants.MenuItems.menuItems.length; i++) {
            final WebView_AppPageMenuModel menuItem = new WebView_AppPageMenuModel();
            menuItem.iconCode = CouplArConstants.MenuItems.menuItemsIcons[i];
            menuItem.name = getString(CouplArConstants.MenuItems.menuItems[i]);
            menuItem.routerLink = CouplArConstants.MenuItems.menuItemRouterLinks[i];

            // check if function exist
            if (CouplArConstants.MenuItems.menuItemCallbackFunction[i] != null) {
                // clear cache: set platform function call
                if (CouplArConstants.MenuItems.menuItemCallbackFunction[i].equals("clear_app_cache")) {
                    final WebView_AppPageMenuModel.PlatformFunctionCall platformFunctionCall = new WebView_AppPageMenuModel.PlatformFunctionCall();
                    platformFunctionCall.function = CouplArConstants.MenuItems.menuItemCallbackFunction[i];
                    platformFunctionCall.params = "";
                    menuItem.function = platformFunctionCall;
                }
                // VIP
                if (CouplArConstants.showLoginMenu && CouplArConstants.MenuItems.menuItemCallbackFunction[i].equals("vip_login")) {
                    //check if logged in and change menu item to logout
                    if (SharedPreferencesManager.getInstance().getVipLoginActive(getApplicationContext())) {
                        menuItem.iconCode = "&#xe934;";
                        menuItem.name = getString(R.string.menu_logout);
                    }
                    //Vip only: set platform function call
                    final WebView_AppPageMenuModel.PlatformFunctionCall platformFunctionCall = new WebView_AppPageMenuModel.PlatformFunctionCall();
                    platformFunctionCall.function = CouplArConstants.MenuItems.menuItemCallbackFunction[i];
                    platformFunctionCall.params = new Gson().toJson(menuItem.name);
                    menuItem.function = platformFunctionCall;
                }
            }

            // the login item is only added when login is configured
            if (CouplArConstants.MenuItems.menuItems[i].equals(R.string.menu_login)) {
                // check if SDK has login configured
                if (CouplArConstants.showLoginMenu) {
                    menuList.add(menuItem);
                }
            } else {
                menuList.add(menuItem);
            }
        }

        // The emitter call is posted to the main looper, so the menu JSON is sent on the main
        // thread whichever thread called this method.
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                GlobalEventEmitter.getInstance().invoke_OnSetMenuDynamic(new Gson().toJson(menuList));
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * Cancels only the task held in runnable; a task replaced without this call would keep
     * running.
     */
    public void stopHandler() {
        handler.removeCallbacks(runnable);
    }

    //open how to popup on scan_
    public void startHandler(int delayInS, boolean firstTimeAppOpenStatus) {
        // A timer still pending is cancelled first, as stopHandler only cancels the runnable held.
        stopHandler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //display how to help message to user
                howToMessageDialogClass.displayHowToMessageDialog(R.string.message_box_title, R.string.message_box_text, R.raw.scan_1, true, firstTimeAppOpenStatus);
            }
        };
        // The delay is given in seconds, so 10 becomes 10000 ms. The flag is passed unchanged to
        // the dialog, which reports it back through onDialogBoxClose.
        handler.postDelayed(runnable, delayInS * 1000);
    }


    @Override
    public void onDialogBoxClose(boolean isUserDidntUseCamera, boolean isFirstTimeAppOpen) {
        //clear existing handlers
        stopHandler();
        // The popup is rescheduled only if the user did not use the camera, a book is selected and
        // the sheet is closed. The first-time case uses the default delay; every other case uses
        // the repeat delay.
        if (isUserDidntUseCamera && isPrintProjectSelected && !isBottomsheetOpen) {
            //after hiding the how to pop up, show it again later if still nothing was scanned
            if (isFirstTimeAppOpen) {
                startHandler(CouplArConstants.HOW_TO_MESSAGE_TIME_DEFAULT, false);
            } else {
                startHandler(CouplArConstants.HOW_TO_MESSAGE_TIME_REPEAT, false);
            }
        }
    }

    @Override
    public void onHelpMessageOptionSelect(String selectedOption) {
        switch (selectedOption) {
            // Option 1 only closes the dialog. Option 2 shows the how-to dialog again with both
            // flags false. Option 3 opens the library in an expanded sheet.
            case "option 1":
                break;
            case "option 2":
                howToMessageDialogClass.displayHowToMessageDialog(R.string.message_box_title, R.string.message_box_text, R.raw.scan_1, false, false);
                break;
            case "option 3":
                GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                GlobalEventEmitter.getInstance().invoke_SetNewScreen("LIBRARY", "");
                webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            default:
                break;
        }
    }

    //update which book has been selected, need this id to downlaod the correct image target
    @Override
    public void OnWebViewClosed(String currentBook) {
        // Closing the web view ends any menu session and assumes a book is chosen; the else branch
        // below may reset that assumption.
        menuButtonPressed = false;
        isPrintProjectSelected = true;
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The old stored book must be read before storeCurrentPrintProjectSelected
                // overwrites it, or the comparison would always see the new book. For example,
                // stored b1 and new b2 give isNewBookSelected true.
                String jsonBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
                boolean isNewBookSelected = true;
                Book currentBookSelected = new Gson().fromJson(jsonBook, Book.class);
                Book newSelectedBook = new Gson().fromJson(currentBook, Book.class);

                //update shared pref
                webViewScreensFragment.storeCurrentPrintProjectSelected(newSelectedBook);

                //check whether a new book was selected that needs a diffrent set of cp's (init recognition)
                if (currentBookSelected != null && currentBookSelected.getId() != null) {
                    isNewBookSelected = !currentBookSelected.getId().equals(newSelectedBook.getId());
                } else {
                    // No book has been set in shared preferences which means the app has just been open.
                    // But a book was selected in the magazine app (barcode scan, last speed book, ...)
                    // So I need to check if this book is in the bookList that I got from the magazine app
                    if (bookList.stream().filter(book -> book.getId().equals(newSelectedBook.getId())).collect(Collectors.toList()).isEmpty()) {
                        isPrintProjectSelected = false;
                    } else {
                        isPrintProjectSelected = true;
                    }
                    //start scan and open homepage or library
                    checkBookSelectedOnBooksChanged();
                }
                //Refresh bottomsheet and toggle to collapsed
                webViewScreensFragment.OnWebViewNewBookSelected(currentBook);
                updateActionBar();
                GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

                // init recognition with the new collection
                if (isNewBookSelected) {
                    // The false flag still lets the skip check return early if the scan fragment's
                    // collection already carries the new book's id.
                    initRecognitionWithDownloadedCouplePackage(false);
                }


            }
        });
    }

    // checks if a book was selected and refresh frontend or instructs to show the library when not
    public void checkBookSelectedOnBooksChanged() {
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Set Scan to first book if there is only one book in array
                if (bookList.size() == 1) {
                    GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    webViewScreensFragment.setBottomSheetTitle(bookList.get(0).getTitle());
                    webViewScreensFragment.setBottomSheetTitleVisibility(View.VISIBLE);
                    //send last selected project to load correct image targets
                    GlobalEventEmitter.getInstance().invoke_SetNewBookId(bookList.get(0).getId());
                    GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                    webViewScreensFragment.storeCurrentPrintProjectSelected(bookList.get(0));
                    initRecognitionWithDownloadedCouplePackage(true);
                } else {
                    //case that a book has been scanned before
                    GlobalEventEmitter.getInstance().invoke_ClearScreenHistory();
                    //If yes fragmentHome, if original fragmentLibrary
                    if (isPrintProjectSelected) {
                        GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                        String jsonBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
                        Book currentBookSelected = new Gson().fromJson(jsonBook, Book.class);
                        //Check if new modified project exist in old project list
                        List<Book> filteredBooks = bookList.stream().filter(book -> book.getId().equals(currentBookSelected.getId())).collect(Collectors.toList());
                        if(!filteredBooks.isEmpty()) SharedPreferencesManager.getInstance().setCurrentSelectedBook(getApplicationContext(), filteredBooks.get(0));
                        webViewScreensFragment.setBottomSheetTitle(currentBookSelected.getTitle());
                        webViewScreensFragment.setBottomSheetTitleVisibility(View.VISIBLE);
                        GlobalEventEmitter.getInstance().invoke_SetNewBookId(currentBookSelected.getId());
                        initRecognitionWithDownloadedCouplePackage(true);
                    } else {
                        // With no selected book, the sheet expands to the library and the camera
                        // stays stopped through the expanded state.
                        GlobalEventEmitter.getInstance().invoke_UpdateBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
                        webViewScreensFragment.setBottomSheetTitleVisibility(View.GONE);
                        GlobalEventEmitter.getInstance().invoke_SetNewScreen("LIBRARY", "");
                    }
                }
            }
        });
    }

    // open a menu item based on name
    @Override
    public void OnShowVipLogin(String menuItemName) {
        // A name containing the login label opens the VIP login activity; any other name, such as
        // the logout label, logs out.
        if (menuItemName.contains(getString(R.string.menu_login))) {
            Intent vipLoginIntent = new Intent(getApplicationContext(), VipLoginView.class);
            startActivity(vipLoginIntent);
        } else {
            //logout functionality
            logout();
        }
    }

    public void logout() {
        Toast.makeText(getApplicationContext(), getString(R.string.vip_logout_successfull), Toast.LENGTH_LONG).show();
        // The default collection key's couple packages are reloaded and the VIP flag is cleared
        // before the menu is rebuilt, so the rebuilt menu shows login again.
        VipLoginUtils.loadCouplePackagesToWebview(getApplicationContext(), CouplArConstants.COLLECTION_KEY);
        SharedPreferencesManager.getInstance().setVipLoginActive(getApplicationContext(), false);
        configureMenuOption();
    }

    public void updateActionBar() {
        // Posted to the main looper because it is called from inside posted tasks and may be
        // reached off the UI thread; the menu icon turns to the white burger.
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //set actionbar back to transparent
                actionBar.setBackgroundColor(Color.TRANSPARENT);//set transparante background
                couplarLogo.setImageResource(R.drawable.ic_border_klett_4cw_m);
                menuButton.setBackgroundResource(R.drawable.ic_lines_burger_white);

            }
        });
    }

    @Override
    public void OnWebViewLoaded() {
        Log.d(HomeScreenView.class.getName(), "webview loaded");
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //update language code when webview has loaded
                String languageCode = Locale.getDefault().getLanguage();
                GlobalEventEmitter.getInstance().invoke_SetLanguageCodeWebView(languageCode);
                //update book list when webview has loaded
                GlobalEventEmitter.getInstance().
                        invoke_SetBookList(new Gson().toJson(bookList));
                checkBookSelectedOnBooksChanged();
            }
        });
    }


    //network change functionality start
    private void registerNetworkBroadcast() {
        // The receiver is registered only on API 23 and above. On lower levels unregisterReceiver
        // throws IllegalArgumentException, which unregisterNetworkChanges catches.
        if (Build.VERSION.SDK_INT >= 23) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }
    //network change functionality end

    @Override
    public void OnNewBottomSheetState(int bottomSheetState) {
        // Setting the state makes the sheet callback in onPostCreate run the matching camera,
        // timer and action bar steps.
        bottomSheetBehavior.setState(bottomSheetState);
        Log.d(HomeScreenView.class.getName(), "OnNewBottomSheetState");
    }

    @Override
    public void OnInitRecognition(boolean withHowToPopUpReset) {
        // A true flag forces the couple package reload even if the same collection is already
        // loaded.
        initRecognitionWithDownloadedCouplePackage(withHowToPopUpReset);
    }

    @Override
    public void OnMenuOpen(final boolean isOpen) {
        // The flag is stored at once, so menu clicks are blocked even before the posted visibility
        // swap runs.
        menuOptionOpen = isOpen;
        Handler mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                backButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.INVISIBLE);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void OnClearCache() {
        // The camera is stopped before this activity finishes and the splash screen starts anew.
        homeScreenFragment.stopCam();
        finish();
        startActivity(new Intent(this, SplashScreenView.class));

    }

    @Override
    public void UpdateBookList(List<Book> books) {
        // The given list replaces the reference as is; later size checks and lookups use it.
        bookList = books;
    }

    @Override
    public void onBackPressed() {
        // An open menu option is closed first, and the press then goes on to the collapse or back
        // handling below.
        if (menuOptionOpen) {
            menuOptionOpen = false;
            backButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        }
        // A second back press within 2000 ms exits.
        // Presses at t and t+1500 exit; presses at t and t+2500 only show the toast again.
        // pressedTime starts at 0, so the first press always shows the toast.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            if (pressedTime + 2000 > System.currentTimeMillis()) {
                // Ends the whole process rather than only finishing this activity.
                System.exit(0);
            } else {
                Toast.makeText(getBaseContext(), R.string.app_exit_message,
                        Toast.LENGTH_SHORT).show();
            }
            pressedTime = System.currentTimeMillis();
        } else {
            // When the sheet is not collapsed, back navigates the web view's history instead of
            // leaving.
            GlobalEventEmitter.getInstance().invoke_WebViewPreviousScreen();
        }


    }

}
