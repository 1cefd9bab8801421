/*
 * Startup activity that sets up the SDK and a fullscreen layout, settles the camera and storage
 * permissions, then gathers what the home screen needs and opens it. The path runs from
 * checkPermissionAndAskIfNotGranted, possibly through the permission result callback, into
 * ConsiderNextScreen, which reads the first-open and selected-book state. From there it goes on
 * into getAllPrintProjects, which loads the book list for the normal or VIP collection key. On a
 * successful load the list is stored and HomeScreenView starts with both flags as extras; on a
 * load failure only a toast appears and the splash stays.
 */
package de.dordaren.couplar.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplarsdk.CouplARSDK;
import de.dordaren.couplarsdk.access.cloud.ICallbackModelResponse;
import de.dordaren.couplarsdk.models.Book;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity that shows a splash screen
 */
public class SplashScreenView extends AppCompatActivity {

    // Configure time to show the splash screen.
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on this code.
     */
    private final int PERMISSIONS_ALL = 3;

    /**
     * Permissions to be checked at startup.
     */
    private final String[] PERMISSIONS_TO_CHECK = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Switched to the VIP key in getAllPrintProjects when a VIP login is active, and the field
     * keeps that value afterwards.
     */
    private String collectionKey = CouplArConstants.COLLECTION_KEY;
    private boolean isAppFirstTimeOpen;
    private boolean isPrintProjectSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with the application context before any other SDK access in this activity; later
        // calls use the no-argument getInstance().
        CouplARSDK.getInstance(getApplicationContext());
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        LinearLayout poweredByLayout = this.findViewById(R.id.powered_by_layout);
        // INVISIBLE hides the powered-by row but keeps its space in the layout.
        if(!CouplArConstants.isPoweredBy){
            poweredByLayout.setVisibility(View.INVISIBLE);
        }

        checkPermissionAndAskIfNotGranted();

    }


    /**
     * Methode to determine next view to display after Splashscreen.
     */
    private void ConsiderNextScreen() {
        isAppFirstTimeOpen = SharedPreferencesManager.getInstance().getFirstTimeAppOpen(getApplicationContext());
        if(isAppFirstTimeOpen){
            // Old data is cleared without waiting: the loading below starts right away, and this
            // callback only logs success.
            CouplARSDK.getInstance().couplARLocalStatesHandler.clearOldData(getApplicationContext(), new ICallbackModelResponse() {
                @Override
                public void onModelBuildSuccess(List<?> bookList) {
                    Log.i("old_data", "deleted");
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }
            });
        }
        String currentSelectedBook = SharedPreferencesManager.getInstance().getCurrentSelectedBook(getApplicationContext());
        Gson gson = new Gson();
       Book newCurrentSelectedBook = gson.fromJson(currentSelectedBook, Book.class);
        // True only when the stored JSON parses to a book with a non-null id; a missing entry
        // parses to null and gives false.
        if (newCurrentSelectedBook == null){
            isPrintProjectSelected = false;
        }else if(newCurrentSelectedBook.getId() == null){
            isPrintProjectSelected = false;
        }else{
            isPrintProjectSelected = true;
        }
        getAllPrintProjects();
    }


    /**
     * Methode to determine if Mandatory permission are granted or not.
     */
    public void checkPermissionAndAskIfNotGranted() {
        // Collects each listed permission that is not yet granted. With none missing the app moves
        // on; otherwise only the missing ones are requested.
        List<String> lackOfPermissions = new ArrayList<String>();
        for (String permission : PERMISSIONS_TO_CHECK) {
            if (PermissionChecker.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED)
                lackOfPermissions.add(permission);
        }
        if (lackOfPermissions.isEmpty()) {
            ConsiderNextScreen();
        } else {
            String[] permissions = new String[lackOfPermissions.size()];
            lackOfPermissions.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_ALL);
        }
    }

    /**
     * This function handles permission requests according to Manifest and reaction of user on given Permission-popUp question .
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_ALL: {
                // An empty result array leads nowhere: there is no new request and no next screen,
                // so the splash stays.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // A denial re-runs the check and asks again while the system still shows
                        // the request. One denied for good (don't ask again, or a permission this
                        // Android version never grants) is passed over, so the next screen opens.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            checkPermissionAndAskIfNotGranted();
                            return;
                        }
                    }
                    // Reached when every permission was granted or each denial is permanent.
                    ConsiderNextScreen();
                }
            }
        }
    }


    public void getAllPrintProjects() {
        // The start time lets the success callback measure how long loading took.
        final long start = System.currentTimeMillis();
        // Bound to the calling thread's looper. The callers here run on the main thread, so
        // navigation is posted there.
        final Handler handler = new Handler();
        if (SharedPreferencesManager.getInstance().getVipLoginActive(getApplicationContext())) {
            this.collectionKey = CouplArConstants.VIPCOLLECTION_KEY;
        }
        CouplARSDK.getInstance().couplARLocalStatesHandler.loadOrFetchCouplePackage(this.collectionKey,
                "collectionKey",
                false, new ICallbackModelResponse() {
                    @Override
                    public void onModelBuildSuccess(List<?> bookList) {
                        long current = System.currentTimeMillis();
                        int navigationDelay;
                        long executionDuration = (current - start);
                        // The delay is all or nothing, not the remainder. A 1,200 ms load waits
                        // another 3,000 ms, about 4,200 ms in total, while a 3,500 ms load
                        // navigates at once.
                        navigationDelay = executionDuration >= SPLASH_DISPLAY_LENGTH ? 0 : SPLASH_DISPLAY_LENGTH;

                        // A null or empty list still leads to navigation after the toast; only the
                        // toast marks it.
                        if (bookList == null || bookList.isEmpty()) {
                            new Handler(getApplicationContext().getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.a2m_alertdialog_no_internet_text), Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The list is saved before the home screen starts, and finish
                                // removes the splash from the back stack.
                                SharedPreferencesManager.getInstance().setBookList(getApplicationContext(), (List<Book>) bookList);
                                Intent i = new Intent(SplashScreenView.this, HomeScreenView.class);
                                i.putExtra("isAppFirstTimeOpen", isAppFirstTimeOpen);
                                i.putExtra("isPrintProjectSelected", isPrintProjectSelected);
                                startActivity(i);
                                finish();
                            }

                        }, navigationDelay);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed load shows the toast only. No navigation is scheduled, so the
                        // app remains on the splash screen.
                        new Handler(getApplicationContext().getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), getString(R.string.a2m_alertdialog_no_internet_text), Toast.LENGTH_LONG).show();
                                    }
                                });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    }
                });
    }
}
