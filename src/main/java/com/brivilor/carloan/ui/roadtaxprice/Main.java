/*
 * Calculates a road tax amount from an engine capacity, a location and a vehicle type, and shows
 * it as "RM x.xx". Two spinners write their selected positions into static fields. The button's
 * click handler parses the capacity, picks a price table from those positions, evaluates it into
 * the static price field, then displays the result after a short delay. Location positions 1 and 3
 * reuse the tables of positions 0 and 2 at half price, except for the flat minimum amounts. Empty
 * or unparseable input goes to alertDialog, which resets the result and shows an error.
 */
package com.brivilor.carloan.ui.roadtaxprice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.brivilor.carloan.R;

public class Main extends Fragment {

    private Button button;
    /**
     * Static, so price, location and type are shared by every instance of this fragment and keep
     * their values while the process lives. price is read later by the delayed display task, not
     * passed to it.
     */
    public static float price;
    public EditText capacity;
    /**
     * Holds spinner positions, not ids. Positions 0–1 select the first table group and 2–3 the
     * second, so the order of R.array.car_roadtaxPriceLocation must match.
     */
    public static int location;
    /**
     * Positions 0–3 in R.array.car_roadtaxPriceType pick the table; only those four values are
     * handled.
     */
    public static int type;
    public TextView tvRoadtaxPriceResult;

    @Override //everytime able start this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.car_roadtaxprice, container, false);

        // Load an ad into the AdMob banner view.
        AdView adView = root.findViewById(R.id.adView);
        // When ads_enable is false the banner is GONE. Otherwise the SDK is initialized and an ad
        // is requested.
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

        capacity = root.findViewById(R.id.etRoadtaxPriceCapacity);
        tvRoadtaxPriceResult = root.findViewById(R.id.tvRoadtaxPriceResult);

        Spinner spinnerLocation = root.findViewById(R.id.spinnerRoadtaxPriceLocation);
        // createFromResource fills the spinner from a string array. The calculation depends only
        // on the item index, so reordering the array changes which table is used.
        ArrayAdapter<CharSequence> arrayAdapterLocation = ArrayAdapter.createFromResource(getContext(), R.array.car_roadtaxPriceLocation, android.R.layout.simple_spinner_item);
        arrayAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(arrayAdapterLocation);

        Spinner spinnerType = root.findViewById(R.id.spinnerRoadtaxPriceType);
        ArrayAdapter<CharSequence> arrayAdapterType = ArrayAdapter.createFromResource(getContext(), R.array.car_roadtaxPriceType, android.R.layout.simple_spinner_item);
        arrayAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(arrayAdapterType);

        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updated each time the selection changes; nothing resets it between clicks.
                location = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as location: holds the latest position of the type spinner.
                type = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        button = root.findViewById(R.id.buttonRoadtaxPrice);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field goes straight to alertDialog. Text that is present but not a
                // number is caught by the parse below.
                if (capacity.getText().toString().length() != 0) {

                    float engineCapacity;
                    try {
                        // Float.valueOf accepts decimals, so "1598.5" works. A failure shows the
                        // error dialog and returns before price is touched.
                        engineCapacity = Float.valueOf(capacity.getText().toString());
                    } catch (NumberFormatException e) {
                        alertDialog();
                        return;
                    }

                    //Semenanjung Malaysia
                    if(location==0||location==1) {
                        //Motor Private/Basikal/Tricycle
                        if (type == 0) {
                            // Bands include their upper bound. Up to 1600 cc the amount is flat;
                            // above that it is a base plus a per-cc rate for the part over the
                            // band start. For example, 1900 cc gives (1900-1800)*0.5 + 280 = 330,
                            // and 3200 cc gives 200*4.4 + 2130 = 3010. Each base equals the
                            // previous band's value at its top: 1800 cc gives 200*0.4 + 200 = 280.
                            if(engineCapacity <= 1000)
                                price = 20;
                            else if(engineCapacity <= 1200)
                                price = 55;
                            else if(engineCapacity <= 1400)
                                price = 70;
                            else if(engineCapacity <= 1600)
                                price = 90;
                            else if(engineCapacity <= 1800)
                                price = (engineCapacity-1600)*0.4f + 200;
                            else if(engineCapacity <= 2000)
                                price = (engineCapacity-1800)*0.5f + 280;
                            else if(engineCapacity <= 2500)
                                price = (engineCapacity-2000)*1 + 380;
                            else if(engineCapacity <= 3000)
                                price = (engineCapacity-2500)*2.5f + 880;
                            else
                                price = (engineCapacity-3000)*4.4f + 2130;
                        }

                        //Motor Commercial
                        if (type == 1) {
                            // Same band edges with commercial rates; 2100 cc gives (2100-2000)*3 +
                            // 760 = 1060.
                            if(engineCapacity <= 1000)
                                price = 20;
                            else if(engineCapacity <= 1200)
                                price = 100;
                            else if(engineCapacity <= 1400)
                                price = 140;
                            else if(engineCapacity <= 1600)
                                price = 180;
                            else if(engineCapacity <= 1800)
                                price = (engineCapacity-1600)*0.8f + 400;
                            else if(engineCapacity <= 2000)
                                price = (engineCapacity-1800)*1 + 560;
                            else if(engineCapacity <= 2500)
                                price = (engineCapacity-2000)*3 + 760;
                            else if(engineCapacity <= 3000)
                                price = (engineCapacity-2500)*7.5f + 2260;
                            else
                                price = (engineCapacity-3000)*13.5f + 6010;
                        }

                        //Goverment
                        if (type == 2) {
                            // Government table. The rate above 3000 cc stays 1.6, so 3100 cc gives
                            // 100*1.6 + 1640 = 1800.
                            if(engineCapacity <= 1000)
                                price = 20;
                            else if(engineCapacity <= 1200)
                                price = 85;
                            else if(engineCapacity <= 1400)
                                price = 100;
                            else if(engineCapacity <= 1600)
                                price = 120;
                            else if(engineCapacity <= 1800)
                                price = (engineCapacity-1600)*0.3f + 300;
                            else if(engineCapacity <= 2000)
                                price = (engineCapacity-1800)*0.4f + 360;
                            else if(engineCapacity <= 2500)
                                price = (engineCapacity-2000)*0.8f + 440;
                            else if(engineCapacity <= 3000)
                                price = (engineCapacity-2500)*1.6f + 840;
                            else
                                price = (engineCapacity-3000)*1.6f + 1640;
                        }

                        //Trailer
                        if (type == 3) {
                            // Trailer bands use smaller bounds and only flat amounts, with no
                            // per-unit rate; for example, 300 gives 180.
                            if(engineCapacity <= 150)
                                price = 2;
                            else if(engineCapacity <= 200)
                                price = 30;
                            else if(engineCapacity <= 250)
                                price = 50;
                            else if(engineCapacity <= 500)
                                price = 180;
                            else if(engineCapacity <= 800)
                                price = 250;
                            else
                                price = 350;
                        }

                        // Position 1 halves the result of the same table, but the flat minimums 20
                        // and 2 are left as they are. For example, a 1900 cc private vehicle
                        // becomes 330 / 2 = 165, while 900 cc stays 20.
                        if(location ==1)
                        {
                            if(price==20||price==2) {

                            }
                            else
                                price/=2;
                        }
                    }
                    //Labuan
                    else if(location==2||location==3) {
                        //Motor Private and Commercial
                        if (type == 0 || type == 1) {
                            // Private and commercial share one table here; 2200 cc gives
                            // (2200-2000)*0.5 + 274 = 374.
                            if(engineCapacity <= 1000)
                                price = 20;
                            else if(engineCapacity <= 1200)
                                price = 44;
                            else if(engineCapacity <= 1400)
                                price = 56;
                            else if(engineCapacity <= 1600)
                                price = 72;
                            else if(engineCapacity <= 1800)
                                price = (engineCapacity-1600)*0.32f + 160;
                            else if(engineCapacity <= 2000)
                                price = (engineCapacity-1800)*0.25f + 224;
                            else if(engineCapacity <= 2500)
                                price = (engineCapacity-2000)*0.5f + 274;
                            else if(engineCapacity <= 3000)
                                price = (engineCapacity-2500)*1 + 524;
                            else
                                price = (engineCapacity-3000)*1.35f + 1024;
                        }

                        //Goverment
                        if (type == 2) {
                            // Includes a non-integer flat amount of 42.5 for capacities above 1000
                            // up to 1200. As a banded example, 1700 cc gives 100*0.17 + 165 = 182.
                            if(engineCapacity <= 1000)
                                price = 20;
                            else if(engineCapacity <= 1200)
                                price = 42.5f;
                            else if(engineCapacity <= 1400)
                                price = 50;
                            else if(engineCapacity <= 1600)
                                price = 60;
                            else if(engineCapacity <= 1800)
                                price = (engineCapacity-1600)*0.17f + 165;
                            else if(engineCapacity <= 2000)
                                price = (engineCapacity-1800)*0.22f + 199;
                            else if(engineCapacity <= 2500)
                                price = (engineCapacity-2000)*0.44f + 243;
                            else if(engineCapacity <= 3000)
                                price = (engineCapacity-2500)*0.88f + 463;
                            else
                                price = (engineCapacity-3000)*1.2f + 903;
                        }

                        //Trailer
                        if (type == 3) {
                            // Trailer amounts for this location group; anything above 800 is 42.
                            if(engineCapacity <= 150)
                                price = 2;
                            else if(engineCapacity <= 200)
                                price = 9;
                            else if(engineCapacity <= 250)
                                price = 12;
                            else if(engineCapacity <= 500)
                                price = 30;
                            else if(engineCapacity <= 800)
                                price = 40;
                            else
                                price = 42;
                        }

                        // Position 3 applies the same halving to this group's table; a trailer of
                        // 600 gives 40 / 2 = 20.
                        if(location ==3)
                        {
                            if(price==20||price==2) {

                            }
                            else
                                price/=2;
                        }
                    }

                    //show result
                    tvRoadtaxPriceResult.setText("");
                    // Handler() binds to the looper of the thread running onClick, which is the
                    // main thread. The result field is blanked first and refilled 100 ms later
                    // with price formatted to two decimals in the default locale, so 165.0 shows
                    // as "RM 165.00". The Runnable reads the static price only when it runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            tvRoadtaxPriceResult.setText(String.format("RM %.2f", price) );
                        }
                    }, 100);

                } else {

                    alertDialog();

                }
            }
        });

        return root;
    }

    /**
     * Shared error path for empty and unparseable input. The shown result is reset to "RM 0.00"
     * before the dialog appears, but the static price keeps its last value.
     */
    private void alertDialog() {

        tvRoadtaxPriceResult.setText("RM 0.00");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please fill up all empty field");
        builder.setTitle("Error");
        // The OK button needs no action, since AlertDialog dismisses itself when a button is
        // pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



}
