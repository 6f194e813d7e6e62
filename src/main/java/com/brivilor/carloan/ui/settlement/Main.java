/*
 * Collects a car loan's amount, interest rate, term and time already paid, and passes them to the
 * Result screen for a settlement quote. onCreateView restores the last inputs from the
 * "SettlementInfo" preferences. The spinner listeners copy each selected position into static
 * fields. The button handler checks both text fields, saves everything back and calls
 * openSettlementResult, which may first report the inputs over HTTP. When the ads flag is set, a
 * counter kept on MainActivity decides which clicks show a preloaded interstitial first, and
 * setAds loads the next one.
 */
package com.brivilor.carloan.ui.settlement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brivilor.carloan.BuildConfig;
import com.brivilor.carloan.MainActivity;
import com.brivilor.carloan.R;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main extends Fragment {

    /**
     * The click listener and openSettlementResult read the current views through these. Every
     * onCreateView reassigns them.
     */
    public EditText loanAmount;
    public EditText interestrate;

    /**
     * Spinner positions, written only by the listeners set in onCreateView. Being static, they are
     * shared by every instance of this fragment and outlive its views. The click handler saves
     * them and openSettlementResult sends them on.
     */
    public static int loanYear;
    public static int loanMonth;
    public static int PaidYear;
    public static int PaidMonth;

    /**
     * Filled asynchronously by setAds. It is cleared when an ad is shown, fails to show or fails
     * to load, so null here means no ad is ready and the click opens the result at once.
     */
    private InterstitialAd mInterstitialAd;

    public Main() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainCtrl = inflater.inflate(R.layout.car_settlement, container, false);

        AdView mAdView = mainCtrl.findViewById(R.id.adView);

        // Governs both the banner and the interstitial flow. When false the banner is hidden and
        // setAds is never called, so no interstitial is requested.
        boolean ads_enable = getResources().getBoolean(R.bool.ads_enable);
        if (ads_enable) {
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Starts loading the first interstitial so one can be ready by the first button click.
            setAds();
        } else
            mAdView.setVisibility(View.GONE);

        // The click handler writes this same preference file, so reopening the screen shows the
        // last values that passed the empty-field check.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettlementInfo", Context.MODE_PRIVATE);

        loanAmount = mainCtrl.findViewById(R.id.loanAmount);
        // At most 2 decimals
        loanAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100, 2)});
        loanAmount.setText(sharedPreferences.getString("loanAmount", ""));

        interestrate = mainCtrl.findViewById(R.id.interestrate);
        // At most 2 decimals
        interestrate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100, 2)});
        interestrate.setText(sharedPreferences.getString("interestrate", ""));

        Spinner spYear = mainCtrl.findViewById(R.id.spinnerYear);
        ArrayAdapter<CharSequence> adapterYear = ArrayAdapter.createFromResource(getContext(), R.array.car_loanYear, android.R.layout.simple_spinner_item);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(adapterYear);
        // The stored ints are spinner positions, not counts, and are restored as indexes into the
        // car_loanYear and car_loanMonth arrays.
        spYear.setSelection(sharedPreferences.getInt("loanYear", 7));

        Spinner spMonth = mainCtrl.findViewById(R.id.spinnerMonth);
        ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource(getContext(), R.array.car_loanMonth, android.R.layout.simple_spinner_item);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMonth.setAdapter(adapterMonth);
        spMonth.setSelection(sharedPreferences.getInt("loanMonth", 0));

        Spinner spPaidYear = mainCtrl.findViewById(R.id.spinnerPaidYear);
        ArrayAdapter<CharSequence> adapterPaidYear = ArrayAdapter.createFromResource(getContext(), R.array.car_loanYear, android.R.layout.simple_spinner_item);
        adapterPaidYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaidYear.setAdapter(adapterPaidYear);
        // The paid-time spinners reuse the same two arrays as the loan term. Positions therefore
        // mean the same in both pairs, and Result can combine each pair as years times twelve plus
        // months.
        spPaidYear.setSelection(sharedPreferences.getInt("PaidYear", 0));

        Spinner spPaidMonth = mainCtrl.findViewById(R.id.spinnerPaidMonth);
        ArrayAdapter<CharSequence> adapterPaidMonth = ArrayAdapter.createFromResource(getContext(), R.array.car_loanMonth, android.R.layout.simple_spinner_item);
        adapterPaidMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaidMonth.setAdapter(adapterPaidMonth);
        spPaidMonth.setSelection(sharedPreferences.getInt("PaidMonth", 0));

        // Each listener only stores its position and nothing is computed until the button is
        // pressed, so the statics hold the latest selection at that moment.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loanYear = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loanMonth = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spPaidYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaidYear = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spPaidMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaidMonth = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button button = mainCtrl.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Only emptiness is checked here. The input filter
                                          // limits what can be typed, and a zero term or paid time
                                          // is passed on unchanged.
                                          if (loanAmount.getText().toString().length() == 0 || interestrate.getText().toString().length() == 0) {
                                              alertDialog();
                                          } else {
                                              SharedPreferences.Editor editor = sharedPreferences.edit();
                                              editor.putString("loanAmount", loanAmount.getText().toString());
                                              editor.putInt("loanYear", loanYear);
                                              editor.putInt("loanMonth", loanMonth);
                                              editor.putString("interestrate", interestrate.getText().toString());
                                              editor.putInt("PaidYear", PaidYear);
                                              editor.putInt("PaidMonth", PaidMonth);

                                              // apply updates the in-memory preferences at once
                                              // and writes to disk in the background, so a later
                                              // onCreateView already sees these values.
                                              editor.apply();

                                              // Show an interstitial ad before opening the result, when ads are enabled
                                              if (ads_enable) {
                                                  // The post-increment means the test sees the old
                                                  // count while the counter moves on, and only a click
                                                  // that finds it at zero tries an interstitial. For
                                                  // example, if SetNoAdsCntInMiddle were 2, three
                                                  // clicks raise it to 1, 2 and 3. The check below
                                                  // then resets it after the third click, so every
                                                  // third click attempts an ad.
                                                  if (MainActivity.InterstitialAdCount++ == 0) {
                                                      if (mInterstitialAd != null) {
                                                          Log.d("TAG", "show inter ads.");
                                                          mInterstitialAd.show(getActivity());
                                                          // The result opens only from
                                                          // onAdDismissedFullScreenContent, that is, after the
                                                          // user closes the ad, or from
                                                          // onAdFailedToShowFullScreenContent.
                                                          mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                              @Override
                                                              public void onAdDismissedFullScreenContent() {
                                                                  super.onAdDismissedFullScreenContent();

                                                                  //call target function
                                                                  openSettlementResult();

                                                                  mInterstitialAd = null;
                                                              }

                                                              @Override
                                                              public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                  openSettlementResult();
                                                                  mInterstitialAd = null;
                                                              }

                                                              @Override
                                                              public void onAdShowedFullScreenContent() {
                                                                  // Cleared as soon as the ad appears, because an
                                                                  // interstitial object is shown once. A new one comes
                                                                  // only from setAds after the counter resets.
                                                                  mInterstitialAd = null;
                                                              }
                                                          });
                                                      } else {
                                                          //call target function
                                                          openSettlementResult();

                                                          // No ad was ready, so the counter is reset so that
                                                          // the next click tries again, and a fresh ad is
                                                          // requested for it.
                                                          MainActivity.InterstitialAdCount = 0;
                                                          setAds();
                                                      }
                                                  } else {
                                                      //call target function
                                                      openSettlementResult();
                                                  }//end if

                                                  // Runs after every ads-enabled click, including the
                                                  // one that showed an ad. When an ad is ready each
                                                  // time, one cycle is SetNoAdsCntInMiddle plus one
                                                  // clicks.
                                                  if (MainActivity.InterstitialAdCount > MainActivity.SetNoAdsCntInMiddle) {
                                                      MainActivity.InterstitialAdCount = 0;
                                                      setAds();
                                                  }//end if
                                              } else {
                                                  //call target function
                                                  openSettlementResult();
                                              }//end if

                                          }//end if
                                      }
                                  }
        );

        return mainCtrl;
    }//end main onCreateView

    /**
     * Reads the current field text and the static positions, not the saved preferences. When the
     * stat flag is set, it first fires an asynchronous GET whose response is only logged and not
     * awaited. It then starts Result with the amount and rate as strings and the four positions as
     * ints, and Result parses the strings.
     */
    public void openSettlementResult() {

        if (getResources().getBoolean(R.bool.stat_enable)) {
            String build_id = Build.ID;
            String model = Build.MODEL;
            String ts = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            // Joins the same six inputs as the intent. For example, amount 12000, term positions 1
            // and 0, rate 5 and paid positions 0 and 3 give
            // settlement-loanAmount:12000,loanYear:1,loanMonth:0,rate:5,PaidYear:0,PaidMonth:3.
            String msg = "settlement" + "-"
                    + "loanAmount:" + loanAmount.getText().toString()
                    + "," + "loanYear:" + loanYear
                    + "," + "loanMonth:" + loanMonth
                    + "," + "rate:" + interestrate.getText().toString()
                    + "," + "PaidYear:" + PaidYear
                    + "," + "PaidMonth:" + PaidMonth;
            AsyncHttpClient client = new AsyncHttpClient();
            // Each value is concatenated unchanged. The request is asynchronous, and its outcome
            // does not affect the navigation below.
            String url = "https://stats.example/statistic.php?ts=" + ts + "&app=carl&ver=" + BuildConfig.VERSION_NAME + "&id=" + build_id + "&model=" + model + "&msg=" + msg;
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.d("http", "onSuccess");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.d("http", "onFailure");
                }
            });
        }//end if

        // These keys must match the ones Result reads with getStringExtra and getIntExtra. A
        // mismatch would fall back to Result's int defaults or break its parsing of the strings.
        Intent intent = new Intent(getContext(), Result.class);
        intent.putExtra("loanAmount", loanAmount.getText().toString());
        intent.putExtra("loanYear", loanYear);
        intent.putExtra("loanMonth", loanMonth);
        intent.putExtra("interestrate", interestrate.getText().toString());
        intent.putExtra("PaidYear", PaidYear);
        intent.putExtra("PaidMonth", PaidMonth);
        startActivity(intent);
    }

    /**
     * Called on view creation and whenever the click counter resets. The load is asynchronous and
     * mInterstitialAd is set only when onAdLoaded runs, so a click before that takes the no-ad
     * path and opens the result directly.
     */
    public void setAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getContext(),
                getResources().getString(R.string.interstitial_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.d("tag", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("tag", loadAdError.getMessage());
                        // Clearing on failure makes the next eligible click take the no-ad path.
                        // That path resets the counter and calls this method again.
                        mInterstitialAd = null;
                    }
                });
    }

    // Validate empty field in the form
    private void alertDialog() {
        // Only reports the problem. The caller has already found an empty field and saved nothing,
        // and the OK button just closes the dialog.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
        dlgAlert.setMessage("Please fill up all empty field");
        dlgAlert.setTitle("Error");
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlgAlert.create().show();
    }

    /**
     * Limits a decimal field by testing the text that the edit would leave.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once in the constructor and reused on every keystroke. Each of the two fields
         * gets its own filter instance.
         */
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (100, 2) this builds "[0-9]{1,100}+((\.[0-9]{0,2})?)||\.[0-9]{1,2}". The
            // empty alternative lets an empty field match; a lone point matches nothing.
            mPattern = Pattern.compile("[0-9]{1," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||\\.[0-9]{1," + digitsAfterZero + "}");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Matches the result of the change, so "12.34" accepts no further decimal and a pasted
            // "1.234" is refused.
            Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            // Returning the replaced part of dest undoes the edit. Returning null keeps it as typed.
            if (!matcher.matches())
                return dest.subSequence(dstart, dend);
            return null;
        }

    }


}//end Main
