/*
 * Shows a remotely configured page in a WebView and runs one of two remotely supplied scripts
 * after each load. onCreateView sets up the client and starts a chain of three Ion fetches: the
 * first script, then the second script, then the start URL. Each link calls the next only when its
 * text has the expected prefix, so the page loads only after both scripts are stored. While a page
 * loads, the client hides the WebView behind a LoadingDialog; when it finishes, the client injects
 * the first script on the start URL or the second on any other page, then shows the view.
 */
package com.brivilor.carloan.ui.ncd;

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
    /**
     * These are run through loadUrl, so each is kept only when it starts with "javascript".
     * javaString1 serves the start page and javaString2 serves every other page.
     */
    String javaString1;
    String javaString2;
    /**
     * Compared by exact string equality in onPageFinished.
     */
    String myurl;


    @Override //everytime able start this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.car_ncd, container, false);

        // Load an ad into the AdMob banner view.
        AdView adView = root.findViewById(R.id.adView);
        // When ads_enable is false the banner is set GONE. Otherwise the SDK is initialized and an
        // ad is requested at once.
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

        // Started in every onPageStarted and dismissed in every onPageFinished.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        webview = root.findViewById(R.id.webViewNCD);
        WebSettings settings = webview.getSettings();
        // Needed for the injected javascript: strings to run.
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            // The match is exact, so a redirect or a later navigation gets javaString2. If myurl
            // redirects, the second script runs on the first page shown.
            @Override
            public void onPageFinished(WebView view, String url) {
                //WebViewClient keep look for Page started or finished loading(we active when Page Finished)
                //first script on the start page, second script on any later page
                if(view.getUrl().equals(myurl)){
                    view.loadUrl(javaString1);
                }
                else{
                    view.loadUrl(javaString2);
                }

                try {
                    // Blocks the callback thread for 200 ms after the script is issued, before the
                    // dialog goes away.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                loadingDialog.dismissDialog();

                webview.setVisibility(View.VISIBLE);//display on the End
            }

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
     * First link of the chain. A null result, a failed request (the exception is not read) or text
     * without the prefix ends the chain, and nothing is loaded.
     */
    public void getPage_JS_URL() {
        Ion.with(this)
                .load("https://app-assets.example/android/carloan/ncd1JS.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //check is this load the word what we want.
                        if (result != null && result.startsWith("javascript")) {
                            javaString1 = result;
                            getJS2();
                        }
                    }
                });
    }

    /**
     * Second link of the chain; it calls getURL only once both scripts are set.
     */
    public void getJS2() {
        Ion.with(this)
                .load("https://app-assets.example/android/carloan/ncd2JS.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //check is this load the word what we want.
                        if (result != null && result.startsWith("javascript")) {
                            javaString2 = result;
                            getURL();
                        }
                    }
                });
    }

    /**
     * Last link of the chain. A result starting with "http" (https too) is stored and loaded,
     * which drives the client callbacks.
     */
    public void getURL() {
        Ion.with(this)
                .load("https://app-assets.example/android/carloan/ncdURL.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //check is this load the word what we want.
                        if (result != null && result.startsWith("http")) {
                            myurl = result;

                            webview.loadUrl(myurl);
                        }
                    }
                });
    }

}
