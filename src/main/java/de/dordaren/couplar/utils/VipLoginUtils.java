/*
 * Reloads the book list for a collection key and pushes it to the web view layer. On success the
 * work moves to the main thread. There the stored selected book is checked against the new list
 * and replaced by the first book when it is missing, and then both book-list events fire with the
 * new list. On failure a no-internet toast is shown and nothing else changes.
 */
package de.dordaren.couplar.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;

import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.events.GlobalEventEmitter;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Book;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

/**
 * utils class to manage the changing of the couplARPackage when there is an vip login state change
 */
public class VipLoginUtils {

    /**
     * loads the couple packages for the given collection key, keeps the selected book valid
     * and fires events to update webview components
     */
    public static void loadCouplePackagesToWebview(Context context, String collectionKey){
        CouplARSDK.getInstance().couplARLocalStatesHandler.loadOrFetchCouplePackage(collectionKey,
                "collectionKey",
                false, new ICallbackModelResponse() {
                    @Override
                    public void onModelBuildSuccess(List<?> bookList) {
                        new Handler(context.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String currentSelectedBookJson = SharedPreferencesManager.getInstance().getCurrentSelectedBook(context);
                                        Gson gson = new Gson();
                                        Book currentSelectedBook = gson.fromJson(currentSelectedBookJson, Book.class);

                                        // With no stored selection the filtered list is empty.
                                        // Otherwise it holds the books whose id equals the stored
                                        // one, and null entries are skipped.
                                        List<Book> filteredBooks = currentSelectedBook == null ? new ArrayList<Book>(0) : ((List<Book>) bookList).parallelStream().filter(book ->
                                            book == null ? false : book.getId().equals(currentSelectedBook.getId())
                                        ).collect(Collectors.toList());

                                        // Example: a stored id b9 against books [b1, b2] matches
                                        // nothing, so b1 becomes the selection; a stored b2
                                        // matches and is kept. An empty list leaves the stored
                                        // selection untouched.
                                        if(filteredBooks.isEmpty() && bookList != null && bookList.size() > 0){
                                            SharedPreferencesManager.getInstance().setCurrentSelectedBook(context, (Book) bookList.get(0));
                                        }
                                        // The stored selection is settled before either event
                                        // fires. The first event carries the list as JSON, the
                                        // second the typed list.
                                        GlobalEventEmitter.getInstance().invoke_SetBookList(new Gson().toJson(bookList));
                                        GlobalEventEmitter.getInstance().invoke_UpdateBookList((List<Book>) bookList);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.a2m_alertdialog_no_internet_text), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    }
                });

    }

}
