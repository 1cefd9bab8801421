/*
 * Runs on-device image recognition with the CraftAR SDK inside a fragment and reports its stages
 * to the host activity. The host must extend CraftARActivity and implement the listener interface
 * at the bottom. initRecognition starts capture, routes search responses here and adds a
 * collection from a folder. Once the collection is added it is set on the recognizer, and
 * collectionReady then fetches the camera and tells the host. Two pieces of state gate the rest:
 * the added flag guards the animation and camera controls, and the camera stays null until
 * collectionReady, so searches before that do nothing.
 */
package de.dordaren.couplar.views;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.craftar.CraftARActivity;
import com.craftar.CraftARCamera;
import com.craftar.CraftARError;
import com.craftar.CraftAROnDeviceCollection;
import com.craftar.CraftAROnDeviceCollectionManager;
import com.craftar.CraftAROnDeviceIR;
import com.craftar.CraftARResult;
import com.craftar.CraftARSDK;
import com.craftar.CraftARSearchResponseHandler;
import com.craftar.SetCloudCollectionListener;
import com.craftar.SetOnDeviceCollectionListener;

import de.dordaren.couplar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment, containing the logic for the image recognition scanner
 * It uses the craftar sdk to recognize images from the user camera against an on-device collection
 */
public final class HomeScreenFragment extends Fragment implements SetCloudCollectionListener, SetOnDeviceCollectionListener, CraftARSearchResponseHandler {

    private CraftAROnDeviceIR craftAROnDeviceIR;
    private CraftARSDK craftARSDK;
    /**
     * Null until collectionReady fetches it; every camera action and search checks it first.
     */
    private CraftARCamera camera;
    private CraftAROnDeviceCollectionManager craftAROnDeviceCollectionManager;
    private CraftAROnDeviceCollection craftAROnDeviceCollection;
    private LottieAnimationView lottieAnimationView;
    private Animator.AnimatorListener lottieAnimatorCancelListener;
    /**
     * Set only when the collection manager reports the folder collection added, and reset on each
     * onCreateView and on an add failure. While it is false, the animation and capture start/stop
     * do nothing.
     */
    private boolean collectionSuccessfullyAdded = false;
    /**
     * Null before attach and after detach; each callback to the host checks it.
     */
    private OnScanFragmentListener fragmentListener;

    public CraftAROnDeviceCollection getCraftAROnDeviceCollection() {
        return craftAROnDeviceCollection;
    }

    public boolean getCollectionSuccessfullyAdded() {
        return collectionSuccessfullyAdded;
    }


    public static HomeScreenFragment newInstance() {
        HomeScreenFragment fragment = new HomeScreenFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh view starts with the flag cleared, so the controls stay inert until a collection
        // is added again.
        collectionSuccessfullyAdded = false;
        View view = inflater.inflate(R.layout.fragment_home_screen,
                container, false);
        // Shared listener that stops the animation at the end of its current cycle, whether the
        // cycle ends or starts to repeat. It then hides the view and removes all listeners, itself
        // included, so it acts only once.
        lottieAnimatorCancelListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.INVISIBLE);
                lottieAnimationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.INVISIBLE);
                lottieAnimationView.removeAllAnimatorListeners();
            }
        };
        // The listener reads this field when it fires, so assigning it after the listener is built
        // is enough.
        lottieAnimationView = view.findViewById(R.id.scan_animation_lottie);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener and extend CraftARActivity, and lacking either
        // throws. A valid host is told at once that the scan fragment exists.
        if (activity instanceof HomeScreenFragment.OnScanFragmentListener) {
            fragmentListener = (HomeScreenFragment.OnScanFragmentListener) activity;
            if(!(activity instanceof CraftARActivity)){
                throw new RuntimeException(activity.toString() + " must extend CraftARActivity");
            }else if(fragmentListener != null){
                fragmentListener.onCreateScanFragment();
            }
        } else {
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach do not reach the old host.
        fragmentListener = null;
    }

    /**
    * This fires the scanning animation - display and play animation
    *
     * @param animate switch whether the animation should be played or fired to cancel it
    */
    public void toggleAnimation(boolean animate){
        // With animate true and the collection added, old listeners are removed and the view is
        // shown and played. In both modes a running animation then gets the cancel listener, so it
        // stops after its current cycle; animate false therefore lets the running cycle finish
        // before hiding.
        if(animate){
            if(collectionSuccessfullyAdded) {
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.removeAllAnimatorListeners();
                lottieAnimationView.playAnimation();
            }
        }
        if(lottieAnimationView.isAnimating()){
            lottieAnimationView.addAnimatorListener(lottieAnimatorCancelListener);
        }
    }

    /**
    * Stop the scanning camera
    */
    public void stopCam() {
        if (camera != null) {
            if (collectionSuccessfullyAdded) {
                camera.stopCapture();
            }
        }
    }

    /**
    * Restart the scanning camera
    */
    public void startCam() {
        if (camera != null) {
            if (collectionSuccessfullyAdded) {
                camera.restartCapture();
            }
        }
    }

    /**
     * Method to configure and initialize craftar sdk
     *
     * @param activity       CraftARActivity to use to start the recognition
     * @param collectionFolder input {@link File} of an Images-Collection folder
     */
    public void initRecognition(CraftARActivity activity, File collectionFolder) {
        // The SDK is initialized with the activity before capture starts. The on-device
        // recognizer's search controller is then set on the SDK, and this fragment is registered
        // as its response handler, so searchResults and searchFailed arrive here.
        craftARSDK = CraftARSDK.Instance();
        craftARSDK.init(activity);
        craftARSDK.startCapture(activity);
        craftAROnDeviceIR = CraftAROnDeviceIR.Instance();
        craftARSDK.setSearchController(craftAROnDeviceIR.getSearchController());
        craftAROnDeviceIR.setCraftARSearchResponseHandler(this);
        craftAROnDeviceCollectionManager = CraftAROnDeviceCollectionManager
                .Instance();
        // Adding the collection reports back through the listener below. On success the collection
        // is stored and set on the recognizer with this fragment as listener, which leads to
        // collectionReady or setCollectionFailed.
        craftAROnDeviceCollectionManager.addCollection(collectionFolder,
                new CraftAROnDeviceCollectionManager.AddCollectionListener() {
                    @Override
                    public void collectionAdded(
                            CraftAROnDeviceCollection ondeviceCollection) {
                        Log.d(HomeScreenFragment.class.getName(),
                                "Added collection: "
                                        + ondeviceCollection.getName() + ", "
                                        + ondeviceCollection.getPublicKey());
                        craftAROnDeviceCollection = ondeviceCollection;
                        collectionSuccessfullyAdded = true;
                        craftAROnDeviceIR.setCollection(
                                craftAROnDeviceCollection,
                                HomeScreenFragment.this);
                    }

                    @Override
                    public void addCollectionFailed(CraftARError craftARError) {
                        Log.e(HomeScreenFragment.class.getName(),
                                "Failed to add collection: "
                                        + craftARError.getErrorCode() + ", "
                                        + craftARError.getErrorMessage());
                        // On failure the flag stays false, so the animation and camera controls
                        // remain inert, and the host is told as when setting the collection fails.
                        collectionSuccessfullyAdded = false;
                        if(fragmentListener != null){
                            fragmentListener.setCouplePackageFailed(craftARError);
                        }
                    }

                    @Override
                    public void addCollectionProgress(float progress) {
                        Log.d(HomeScreenFragment.class.getName(), "proccess: "
                                + progress);
                    }
                });
    }

    @Override
    public void setCollectionProgress(double progress) {
    }

    @Override
    public void collectionReady() {
        // The no-argument form forwards a null error list, so the host must accept null.
        collectionReady(null);
    }

    @Override
    public void collectionReady(List<CraftARError> errorList) {
        // The camera becomes available only here; together with the flag, this enables
        // singleShotSearch and the start/stop controls.
        camera = craftARSDK.getCamera();
        if(fragmentListener != null){
            fragmentListener.couplePackageReady(errorList);
        }
    }

    @Override
    public void setCollectionFailed(CraftARError craftARError) {
        if(fragmentListener != null){
            fragmentListener.setCouplePackageFailed(craftARError);
        }
    }

    /**
    * Fire the sdk search method - to capture a frame and search it
    */
    public void singleShotSearch(){
        // Does nothing until collectionReady has supplied a camera; results come back through
        // searchResults or searchFailed.
        if (camera != null) {
            craftARSDK.singleShotSearch();
        }
    }

    @Override
    public void searchResults(ArrayList<CraftARResult> resultsList, long resultId, int resultCode) {
        // Capture is restarted before the host sees the results, whether any were found or not,
        // provided a camera exists.
        if (camera != null)camera.restartCapture();
        if(fragmentListener != null){
            fragmentListener.searchResults(resultsList, resultId, resultCode);
        }
    }

    @Override
    public void searchFailed(CraftARError craftARError, int retryCount) {
        // A failed search also gets a capture restart before the host is told.
        if (camera != null) camera.restartCapture();
        if(fragmentListener != null){
            fragmentListener.searchFailed(craftARError, retryCount);
        }
    }

    /**
     * Contract the host activity implements: a creation notice, readiness with an optional error
     * list, collection failure (also used for a failed add), and forwarded search results or
     * failures. It is package-private, so only hosts in this package can implement it.
     */
    interface OnScanFragmentListener {
        void onCreateScanFragment();
        void couplePackageReady(List<CraftARError> errorList);
        void setCouplePackageFailed(CraftARError craftARError);
        void searchResults(List<CraftARResult> resultsList, long resultId, int resultCode);
        void searchFailed(CraftARError craftARError, int retryCount);
    }
}
