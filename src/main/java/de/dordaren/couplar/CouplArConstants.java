/*
 * Gathers the app's shared constants: screen names, Intent extra keys, content type identifiers,
 * download status codes, barrier types, menu configuration and the cloud URL template for app
 * pages. Most values are static final, but the collection keys, the view toggles and the URL
 * template are plain static fields, so any class can change them and every reader sees the change.
 * The URL template is built once, when the class is first initialized, from the SDK base URL and
 * the device language at that moment, so a later locale change does not alter it.
 * AppPagesRequestHandler fills in its {1} placeholder.
 */
package de.dordaren.couplar;

import de.dordaren.couplarsdk.CouplARConfig;

import java.util.Locale;

public class CouplArConstants {

    /**
     * Screen identifiers whose values equal their own names; since they are Strings, compare them
     * with equals.
     */
    public static final String HOME = "HOME";
    public static final String BOOKOVERVIEW = "BOOKOVERVIEW";
    public static final String LIBRARY = "LIBRARY";
    public static final String MENU = "MENU";
    public static final String BOOKMARKS = "BOOKMARKS";
    public static final String BOOKPAGECONTENTLIST = "BOOKPAGECONTENTLIST";


    // collection keys at the cloud
    public static String COLLECTION_KEY = "YOUR_COLLECTION_KEY";
    public static String VIPCOLLECTION_KEY = "YOUR_VIP_COLLECTION_KEY";
    public static final int HOW_TO_MESSAGE_TIME_DEFAULT = 15;
    public static final int HOW_TO_MESSAGE_TIME_REPEAT = 45;


    // config intents extra
    public static class IntentExtras {
        /**
         * Each value is the key under which an extra is put into an Intent and read back, so the
         * sender and the receiver must use the same constant.
         */
        public static final String BOOK_LIST = "bookList";
        public static final String BOOK_PAGE_CONTENT = "bookPageContent";
        public static final String FILE_URI = "file_uri";
        public static final String IS_APP_FIRST_TIME_OPEN = "isAppFirstTimeOpen";
        public static final String IS_PRINT_PROJECT_SELECTED = "isPrintProjectSelected";
        public static final String ICON_URI = "icon_uri";
    }

    // config contentTypes
    public static class ContentTypes {
        /**
         * Content types are matched as whole strings. Several share a prefix, so "web.video" and
         * "web.video.native" are distinct types, and a prefix test would mix them up.
         */
        public static final String WEB = "web";
        public static final String AR = "ar";
        public static final String AR_WIKITUDE_JS = "ar.wikitude.js";
        public static final String EMAIL = "email";
        public static final String WEB_VIDEO= "web.video";
        public static final String WEB_VIDEO_NATIVE= "web.video.native";
        public static final String WEB_LOCAL= "web.local";
        public static final String WEB_AUDIO_NATIVE= "web.audio.native";
        public static final String WEB_AUDIO = "web.audio";
        public static final String WEB_DOCUMENT = "web.document";
        public static final String WEB_DOCUMENT_NATIVE = "web.document.native";
        public static final String WEB_MAP_POSITION = "web.map.position";
        public static final String CALL= "call";
        public static final String SENDTO= "sendto";
        public static final String CALENDAR= "calendar";
        public static final String WEB_AR = "web.ar";
    }

    // config downloading status
    public static class DownloadStatuses {
        /**
         * Boxed Integers with the values 0, 1 and 2. They have the same type as the status
         * argument of GlobalEventEmitter.invoke_SetDownloadingStatus; compare them with equals,
         * not ==.
         */
        public static final Integer NOTDOWNLOADED = 0;
        public static final Integer INPROGRESSDOWNLOADED = 1;
        public static final Integer DOWNLOADED = 2;
    }


    // ###### VIEW CHANGES ######
    // enable or disable "Login" menu item
    public static boolean showLoginMenu = true;
    // enable or disable bottom text, currently hidden
    public static boolean isPoweredBy = false;
    public static boolean shownUpdatePopup = true;
    // shows upTriangleIndicator on HomeScreen when a book list item is clicked
    public static boolean showUpIndicatorOnHomeScreen = true;
    // barrier types
    public class BarrierConstants {
        public final static String LOAD = "LOAD";
        public final static String UPDATE = "UPDATE";
        public final static String SCAN = "SCAN";
        public final static String LICENSE = "LICENSE";
    }
    // config menu items
    public static class MenuItems {

        /**
         * The four arrays are parallel: index i in each describes one menu item, and each array
         * holds six entries. At index 2 the label is menu_clear_cache, the route is "" and the
         * callback is "clear_app_cache". Adding, removing or reordering an item must change every
         * array at the same index.
         */
        public static final Integer[] menuItems =  new Integer[] {
                R.string.menu_about,
                R.string.menu_contact,
                R.string.menu_clear_cache,
                R.string.menu_data_protection_link,
                R.string.menu_imprint,
                R.string.menu_login
        };

        public static final String[] menuItemRouterLinks = new String[]  {
                "aboutUs",
                "contact",
                "",
                "legal",
                "imprint",
                null
        };

        /**
         * One icon entity string per item, in the same order as the labels; index 1 and index 4
         * hold the same value.
         */
        public static final String[] menuItemsIcons = new String[] {
                "&#xe930;", // about us
                "&#xe92f;", // contact
                "&#xe92d;", // clear cache
                "&#xe92e;", // data protection
                "&#xe92f;", // imprint
                "&#xe936;"  // login
        };

        /**
         * Only clear cache and login name a callback. These are also the two entries whose route
         * is empty or null.
         */
        public static final String[] menuItemCallbackFunction = new String[] {
                null, //about us
                null, //contact
                "clear_app_cache", // clear cache
                null, //data protection
                null, //imprint
                "vip_login"  // login
        };

    }
    //urls
    public static String CLOUD_URL_APP_PAGES = CouplARConfig.getBASE_URL() +"/getMobilePageData?pages={1}&locale=" + Locale.getDefault().getLanguage();


}
