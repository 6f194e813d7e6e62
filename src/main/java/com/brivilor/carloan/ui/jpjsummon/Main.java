/*
 * Shows a web page inside a WebView, with a banner ad at the top when the ads_enable resource is
 * true. Two text files are fetched one after the other from a config host. The first holds a
 * javascript: string and the second holds the page URL. Only after both checks pass is the page
 * loaded. Each time a page finishes loading, the stored script is run on it. The WebView is kept
 * hidden behind a loading dialog from page start until that point.
 */
package com.brivilor.carloan.ui.jpjsummon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Main extends Fragment {

    String url;
    WebView webview;
    /**
     * Filled before the page URL is even requested, so it is already set when the first page
     * finishes.
     */
    String javaString;
    public static boolean adsEnable;
    private AdView mAdView;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.car_jpjsummon, container, false);

        AdView adView=root.findViewById(R.id.adView);
        // When ads are off, GONE removes the banner from the layout entirely instead of leaving an
        // empty gap.
        if (getResources().getBoolean(R.bool.ads_enable)) {
           MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest=new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        //set loading dialog
        final LoadingDialog loadingDialog=new LoadingDialog(getActivity());

        webview=root.findViewById(R.id.webView);
        // Needed for the fetched javascript: string to run when it is passed to loadUrl.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            // action after page load finish
            @Override
            public void onPageFinished(WebView view, String url){
                // A javascript: URL given to loadUrl runs the script in the current page. Because
                // this handler fires for every finished page, the script runs again after each
                // navigation inside the WebView.
                view.loadUrl(javaString);
                webview.setVisibility(View.VISIBLE);
                loadingDialog.dismissDialog();
            }
            // action after page start loading
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                webview.setVisibility(View.INVISIBLE);
                loadingDialog.startLoadingDialog();
            }
        });

        // Starts the fetch chain; the page loads only once both config texts arrive.
        getPage_JS_URL();
        return root;
    }

    /* get javascript for webview */
    public void getPage_JS_URL(){
        Ion.with(this)
                .load("https://config.example/android/carloan/jpjsummonJS.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // If the request fails or the text does not begin with "javascript", the
                        // chain stops here: no URL is fetched and the WebView stays empty.
                        if (e==null && result.startsWith("javascript")){
                            javaString=result;
                            getURL();
                        }
                    } });
    }

    /* get URL for webview */
    public void getURL(){
        Ion.with(this)
                .load("https://config.example/android/carloan/jpjsummonURL.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The URL text must begin with "http"; otherwise nothing is loaded and no
                        // page-start or page-finish events follow.
                        if (e==null && result.startsWith("http")){
                            url=result;
                            webview.loadUrl(url);
                        }
                    } });
    }
}
