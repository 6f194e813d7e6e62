/*
 * Loads a remotely configured page in a WebView and runs one remotely supplied script after every
 * page load. onCreateView sets up the client and calls getPage_JS_URL. That method fetches the
 * script and, on success, calls getURL to fetch and load the page, so the script is stored before
 * the first load. While a page loads, the view is hidden behind a LoadingDialog.
 */
package com.brivilor.carloan.ui.petrolprice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.brivilor.carloan.R;
import com.brivilor.carloan.ui.jpjsummon.LoadingDialog;

public class Main extends Fragment {

    WebView webview;
    String url;
    /**
     * Kept only if it starts with "javascript". It is injected on every finished page, including
     * later navigations inside the WebView.
     */
    String javaString;

    @Override //everytime able start this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.car_petrolprice, container, false);

        // Load an ad into the AdMob banner view.
        AdView adView = root.findViewById(R.id.adView);
        // When ads_enable is false the banner is hidden with GONE. Otherwise the SDK is
        // initialized and an ad is requested at once.
        if(getResources().getBoolean(R.bool.ads_enable)) {

            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else{
            adView.setVisibility(View.GONE);
        }

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        webview = root.findViewById(R.id.webViewPetrolPrice);
        WebSettings settings = webview.getSettings();
        // Required for the injected javascript: string to execute.
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //WebViewClient keep look for Page started or finished loading(we active when Page Finished)
                view.loadUrl(javaString);
                // The script load is issued before the view is shown and the dialog dismissed, all
                // in the same callback.
                webview.setVisibility(View.VISIBLE);//display on the End
                loadingDialog.dismissDialog();
            }

            // Hides the page and shows the dialog on each navigation, pairing with the dismissal
            // in onPageFinished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webview.setVisibility(View.INVISIBLE); //hide when loading
                loadingDialog.startLoadingDialog();

            }
        });
        getPage_JS_URL();


        return root;
    }

    /**
     * A null, failed or unprefixed response stops here, so getURL is never called and the WebView
     * stays blank.
     */
    public void getPage_JS_URL(){
        Ion.with(this)
                .load("https://app-assets.example/android/carloan/petrolpriceJS.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //check is this load the word what we want.
                        if(result != null && result.startsWith("javascript")) {
                            javaString = result;
                            getURL();
                        }

                    }
                });
    }

    /**
     * Only text starting with "http" is loaded. The url parameter of onPageFinished shadows this
     * field there and is a separate value.
     */
    public void getURL(){
        Ion.with(this)
                .load("https://app-assets.example/android/carloan/petrolpriceURL.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //check is this load the word what we want.
                        if(result != null && result.startsWith("http")) {
                            url = result;

                            webview.loadUrl(url);
                        }

                    }
                });
    }


}
