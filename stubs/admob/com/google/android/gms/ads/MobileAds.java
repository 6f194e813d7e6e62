// Stand-in for the AdMob library (an ad service, not to be had here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** There is no ad service to start, so this does nothing. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
