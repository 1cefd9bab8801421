/*
 * Keeps a few app settings in one private SharedPreferences file, couplar_preferences, reached
 * through a single lazily created instance. Each setter opens an editor, writes one key and calls
 * commit(), which writes synchronously on the calling thread before returning. Book objects are
 * stored as Gson JSON strings, and the getters return that raw string, so callers parse it
 * themselves. When a key is absent the getters fall back to defaults: the first-time flag is true,
 * the VIP flag is false and the book strings are null.
 */
package de.dordaren.couplar;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.dordaren.couplarsdk.models.Book;

import java.util.List;

public class SharedPreferencesManager {

    private static final String COUPLAR_PREF = "couplar_preferences";

    private static final String SHARED_PREFS_FIRST_TIME_APP_OPEN = "first_time_app_open";
    private static final String SHARED_PREFS_VIP_LOGIN_ACTIVE = "vip_login_active";
    private static final String SHARED_PREFS_BOOKLIST = "book_list";
    private static final String SHARED_PREFS_CURRENT_BOOK = "current_book";

    // singleton pattern
    private static volatile SharedPreferencesManager sInstance = null;
    private SharedPreferencesManager() {
        // Throws if an instance already exists, so any constructor call made after getInstance has
        // set sInstance fails.
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static SharedPreferencesManager getInstance()
    {
        // Because sInstance is volatile, this unlocked first check sees a fully built instance
        // once another thread has published it.
        if (sInstance == null) {
            synchronized (SharedPreferencesManager.class) {
                // Checked again under the lock: another thread may have created it meanwhile.
                if (sInstance == null) sInstance = new SharedPreferencesManager();
            }
        }

        return sInstance;
    }

    public SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(COUPLAR_PREF, Context.MODE_PRIVATE);
    }

    public void setCurrentSelectedBook(Context ctx, Book currentBook) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        Gson gson = new Gson();
        // Gson turns a null book into the text "null" and that text is stored, so
        // getCurrentSelectedBook then returns "null", not null.
        String jsonBookData = gson.toJson(currentBook);
        editor.putString(SHARED_PREFS_CURRENT_BOOK, jsonBookData);
        editor.commit();
    }

    public void setFirstTimeAppOpen(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        // Only false is ever written here; the flag reads true again only after clearSharedPref
        // removes the file.
        editor.putBoolean(SHARED_PREFS_FIRST_TIME_APP_OPEN, false);
        editor.commit();
    }

    public String getCurrentSelectedBook(Context ctx) {
        return getSharedPreferences(ctx).getString(SHARED_PREFS_CURRENT_BOOK, null);
    }

    public void setBookList(Context ctx, List<Book> bookList) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        Gson gson = new Gson();
        // An empty list is stored as "[]", and getBookList returns that string unparsed.
        String jsonBookData = gson.toJson(bookList);
        editor.putString(SHARED_PREFS_BOOKLIST, jsonBookData);
        editor.commit();
    }

    public String getBookList(Context ctx) {
        return getSharedPreferences(ctx).getString(SHARED_PREFS_BOOKLIST, null);
    }

    public Boolean getFirstTimeAppOpen(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(SHARED_PREFS_FIRST_TIME_APP_OPEN, true);
    }

    public void setVipLoginActive(Context ctx, Boolean vipLoginActive) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        // putBoolean takes a primitive, so a null vipLoginActive throws NullPointerException when
        // it is unboxed.
        editor.putBoolean(SHARED_PREFS_VIP_LOGIN_ACTIVE, vipLoginActive);
        editor.commit();
    }

    public Boolean getVipLoginActive(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(SHARED_PREFS_VIP_LOGIN_ACTIVE, false);
    }

    public void clearSharedPref(Context ctx){
        // Deleting the whole file resets every value above, so each getter then returns its
        // default. The second call deletes a separate file named WebViewChromiumPrefs.
        ctx.deleteSharedPreferences(COUPLAR_PREF);
        ctx.deleteSharedPreferences("WebViewChromiumPrefs");
    }

}
