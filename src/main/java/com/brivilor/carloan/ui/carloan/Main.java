/*
 * Fragment for the car-loan input form. It inflates the layout, shows a banner and preloads an
 * interstitial when the ads resource flag is on, and refills the fields and spinners from the
 * "UserInfo" preferences. Three text watchers keep the down payment amount and percent in step
 * with each other and with the price, using two static flags to stop them from rewriting each
 * other. A valid submit saves the form, may show the interstitial first, and then opens Result
 * with the values. An incomplete submit shows an error dialog.
 */
package com.brivilor.carloan.ui.carloan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are public, and the loan term and watcher flags are static, so they are shared by every
 * instance of this fragment rather than held per view.
 */
public class Main extends Fragment {

    /**
     * Holds an ad loaded by setAds until a submit shows it. It is null while no load has finished,
     * after a failed load, and once an ad has been shown, dismissed or failed to show.
     */
    private InterstitialAd mInterstitialAd;

    public EditText carprice, downpaymentamount, downpaymentpercent ,interestrate;
    /**
     * These hold spinner positions, not numbers of years or months. They change only in the
     * spinner listeners and are saved and passed to Result as indexes.
     */
    public static int loanYear, loanMonth;
    /**
     * Stops the amount and percent watchers from updating each other in a loop. The watcher that
     * starts an update sets it, and the watcher that receives the echoed setText only clears it
     * instead of writing back.
     */
    public static boolean downpaymentState = false;
    /**
     * Set by the price watcher, so that when the price change rewrites the percent, the percent
     * watcher clears both flags instead of recomputing the amount. The amount stays as typed and
     * only the percent follows the new price.
     */
    public static boolean carpriceState = false;



    /**
     * Input filter for the numeric fields. It checks the text that the edit would leave in the
     * field: returning the replaced part of dest rejects the edit and returning null accepts it
     * unchanged.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // With (100, 2) this allows 1 to 100 digits, then an optional point followed by at
            // most two digits, or an empty string, or a point followed by one or two digits, but
            // not a lone point. The "+" after the first quantifier makes it possessive.
            mPattern=Pattern.compile("[0-9]{1,"+digitsBeforeZero+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||\\.[0-9]{1,"+digitsAfterZero+"}");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example with (100, 2): if dest is "12.3" and "4" is typed at the end, the candidate
            // is "12.34", which matches and is kept. A further "5" gives "12.345", which fails,
            // and the empty replaced range is returned, so nothing is inserted.
            Matcher matcher=mPattern.matcher(dest.subSequence(0,dstart)+source.subSequence(start,end).toString()+dest.subSequence(dend,dest.length()));
            if(!matcher.matches())
                return dest.subSequence(dstart,dend);
            return null;
        }
    }


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.car_carloan, container, false);

        // Read once per view creation and captured by the submit listener, so the banner and the
        // interstitial logic follow the same resource value.
        boolean adsEnabled = getResources().getBoolean(R.bool.ads_enable);
        AdView mAdView = rootView.findViewById(R.id.adView);
        if (adsEnabled) {
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });


            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Starts the first interstitial load here so that one may be ready by the first
            // submit.
            setAds();
        } else {
            mAdView.setVisibility(View.GONE);
        }


        // The same "UserInfo" keys are written back on a valid submit and read here to refill the
        // form.
        final SharedPreferences settings = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        carprice = rootView.findViewById(R.id.carprice);
        carprice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100,2)});
        // Saved text is restored before any watcher is attached below, so refilling the form does
        // not trigger the amount and percent recalculation.
        carprice.setText(settings.getString("carprice",""));

        downpaymentamount = rootView.findViewById(R.id.downpaymentamount);
        downpaymentamount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100,2)});
        downpaymentamount.setText(settings.getString("downpaymentamount",""));


        downpaymentpercent = rootView.findViewById(R.id.downpaymentpercent);
        downpaymentpercent.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100,2)});
        downpaymentpercent.setText(settings.getString("downpaymentpercent",""));



        interestrate = rootView.findViewById(R.id.interestrate);
        interestrate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(100,2)});
        interestrate.setText(settings.getString("interestrate",""));


        //Registering Spinner Year
        Spinner spinnerYear = rootView.findViewById(R.id.spinnerYear);
        ArrayAdapter<CharSequence> adapterYear = ArrayAdapter.createFromResource(getContext(), R.array.car_loanYear, android.R.layout.simple_spinner_item);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapterYear);

        // Position 7 is used when nothing has been saved. The stored value is an index, so it must
        // stay within the car_loanYear array.
        spinnerYear.setSelection(settings.getInt("loanYear", 7));

        //Registering Spinner Month
        Spinner spinnerMonth = rootView.findViewById(R.id.spinnerMonth);
        ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource(getContext(), R.array.car_loanMonth, android.R.layout.simple_spinner_item);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(adapterMonth);

        spinnerMonth.setSelection(settings.getInt("loanMonth", 0));

        // loanYear is assigned only here, so it matches the spinner only after a selection has
        // been delivered to this listener.
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loanYear = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loanMonth = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Recomputes the percent from the amount and the current price, unless this change was
        // written by the percent watcher.
        downpaymentamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String price;

                // False means the user edited the amount. True means the percent watcher just
                // wrote it, so the else branch only clears the flag.
                if (downpaymentState == false) {
                    downpaymentState = true;


                    if (s.length() != 0) {
                        // The input filter admits only digits and one point, so this parse
                        // succeeds; for example, "5." parses as 5.0.
                        float amount = Float.valueOf(String.valueOf(s));


                        if (carprice.getText().toString().length() != 0) {
                            price = carprice.getText().toString();
                        }
                        else {
                            price = "0.0";
                        }

                        float price_f = Float.valueOf(price);


                        // Percent is amount divided by price, times 100. For example, 4000 down on
                        // 20000 gives "20.00". With no price, the divisor is 0.0, so float
                        // division gives Infinity, or NaN when the amount is also 0, which the
                        // input filter refuses, leaving the percent empty.
                        float down_percent = (amount / price_f) * 100;

                        // Writing the percent fires the percent watcher, which sees the flag set
                        // and resets it instead of writing an amount back.
                        downpaymentpercent.setText(String.format(Locale.US, "%.2f", down_percent));
                    } else {
                        // Emptying the amount also empties the percent, so the two fields never
                        // show a stale pair.
                        downpaymentpercent.setText("");
                    }
                } else {
                    downpaymentState = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Recomputes the amount from the percent and the price, but only for edits the user made
        // directly in this field.
        downpaymentpercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String price;

                // Both flags must be clear. downpaymentState set means the amount watcher wrote
                // this text, and carpriceState set means the price watcher did.
                if (downpaymentState == false && carpriceState == false) {
                    downpaymentState = true;


                    if (s.length() != 0) {
                        float p = Float.valueOf(String.valueOf(s));

                        if (carprice.getText().toString().length() != 0) {
                            price = carprice.getText().toString();
                        }
                        else {
                            price = "0.0";
                        }

                        float price_f = Float.valueOf(price);

                        // Example: 20 percent of 20000 gives 0.2 × 20000 = 4000, shown as
                        // "4000.00". With no price the result is "0.00".
                        float down_amount = (p * 0.01f) * price_f;

                        // This setText fires the amount watcher with downpaymentState already
                        // true, so that watcher only clears the flag.
                        downpaymentamount.setText(String.format(Locale.US, "%.2f", down_amount));
                    } else {
                        downpaymentamount.setText("");
                    }
                } else {
                    // Clearing both flags here ends either chain, so the next user edit in any
                    // field is treated as fresh.
                    downpaymentState = false;
                    carpriceState = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When the price changes, only the percent is recomputed, from the unchanged amount. The
        // amount is never altered by a price edit.
        carprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String dpam;
                float down_percent;

                // Must be set before the percent is rewritten below, so that the percent watcher
                // skips the amount update.
                carpriceState = true;

                if (s.length() != 0) {
                    float price_f = Float.valueOf(String.valueOf(s));

                    if (downpaymentamount.getText().toString().length() != 0) {
                        dpam = downpaymentamount.getText().toString();
                        float dpam_f = Float.valueOf(dpam);

                        // Example: 4000 down on a new price of 25000 gives 4000 / 25000 × 100 =
                        // 16, shown as "16.00".
                        down_percent = (dpam_f / price_f) * 100;
                        downpaymentpercent.setText(String.format(Locale.US, "%.2f", down_percent));
                    } else {
                        downpaymentpercent.setText("");
                    }
                } else {
                    // An emptied price sets the same text that a division by zero would format
                    // to, which the input filter refuses, leaving the percent empty.
                    downpaymentpercent.setText("Infinity");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button button = rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The percent is not required because it follows from the amount and the price.
                // Any empty required field goes to the error dialog instead.
                if (carprice.getText().toString().length() != 0 && downpaymentamount.getText().toString().length() != 0
                        && interestrate.getText().toString().length() != 0) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("carprice", carprice.getText().toString());
                    editor.putString("downpaymentamount", downpaymentamount.getText().toString());
                    editor.putString("downpaymentpercent", downpaymentpercent.getText().toString());
                    editor.putInt("loanYear", loanYear);
                    editor.putInt("loanMonth", loanMonth);
                    editor.putString("interestrate", interestrate.getText().toString());
                    // apply() queues the write without blocking, so the saved values are available
                    // for the next onCreateView.
                    editor.apply();

                    if (adsEnabled) {
                        // The post-increment shows an ad only when the shared counter was 0 before
                        // this submit. For example, with a limit of 2, the submits at counts 0, 1
                        // and 2 leave 1, 2 and 3. Only the first shows an ad, and the third resets
                        // the counter below, so an ad is offered once every three submits.
                        if (MainActivity.InterstitialAdCount++ == 0) {
                            if (mInterstitialAd != null) {
                                Log.d("TAG", "show inter ads.");
                                // The callback is set after show(). Dismissal, or a failure to
                                // show, is what opens the result, so on this path the result
                                // opens only once the ad is closed or has failed.
                                mInterstitialAd.show(getActivity());
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        super.onAdDismissedFullScreenContent();
                                        // The result opens only after the ad closes, so the user
                                        // returns from the ad straight into the result.
                                        openCarLoanResult();
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        openCarLoanResult();
                                        mInterstitialAd = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        mInterstitialAd = null;
                                    }
                                });
                            } else {
                                // No ad is ready, so the result opens at once. The counter goes
                                // back to 0 and a new load starts, so the next submit tries again
                                // to show an ad.
                                openCarLoanResult();
                                MainActivity.InterstitialAdCount = 0;
                                setAds();
                            }

                        } else {
                            openCarLoanResult();
                        }


                        // After the allowed number of submits without an ad, this resets the
                        // counter and loads a fresh interstitial for the next submit.
                        if (MainActivity.InterstitialAdCount > MainActivity.SetNoAdsCntInMiddle) {
                            MainActivity.InterstitialAdCount = 0;
                            setAds();
                        }
                    } else {
                        openCarLoanResult();
                    }



                } else {
                    alertDialog();
                }
            }
        });
        return rootView;
    }

    /**
     * Loads asynchronously. mInterstitialAd is set only when the load callback succeeds, so a
     * submit that comes before then takes the no-ad path.
     */
    public void setAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getContext(), getResources().getString(R.string.interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.d("tag", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("tag", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });

    }

    /**
     * Always ends by starting Result. When the stat resource flag is on, it first sends the form
     * values with a request that it does not wait for.
     */
    public void openCarLoanResult(){
        boolean statEnabled = getResources().getBoolean(R.bool.stat_enable);
        if (statEnabled){
            String user_id      = Build.ID;
            String user_model   = Build.MODEL;
            // Uses the device's default locale and time zone, formatted as year, month and day,
            // then a dash, then hours, minutes and seconds.
            String curTS = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());

            // Carries the same values that are passed to Result, with the year and month as
            // spinner positions.
            String message = "loan-price:"   + carprice.getText().toString() +
                    ",down:"        + downpaymentamount.getText().toString() +
                    ",Year:"        + loanYear +
                    ",Month:"       + loanMonth +
                    ",rate:"       + interestrate.getText().toString() ;


            AsyncHttpClient client = new AsyncHttpClient();
            String send_req = "https://appstat.example/statistic.php?ts=" + curTS  + "&app=carl" + "&ver=" + BuildConfig.VERSION_NAME + "&id=" + user_id + "&model=" + user_model +
                    "&msg=" + message;

            // Both outcomes are only logged. The response never affects the form or the navigation
            // that follows.
            client.get(send_req, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    Log.d("http", "onSuccess");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request fails
                    Log.d("http", "onFailure");
                }
            });
        }

        // The percent is not passed, since Result receives the price and amount it is derived
        // from. loanYear and loanMonth are passed as ints.
        Intent intent = new Intent(getContext(), Result.class);
        intent.putExtra("carprice", carprice.getText().toString());
        intent.putExtra("downpaymentamount", downpaymentamount.getText().toString());
        intent.putExtra("loanYear", loanYear);
        intent.putExtra("loanMonth", loanMonth);
        intent.putExtra("interestrate", interestrate.getText().toString());
        startActivity(intent);
    }

    /**
     * Shown when a submit is missing the price, amount or rate. The OK button only closes the
     * dialog and keeps the entered values.
     */
    private void alertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please fill up all empty field");
        builder.setTitle("Error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
