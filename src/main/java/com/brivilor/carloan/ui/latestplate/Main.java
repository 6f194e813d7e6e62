/*
 * Fetches plate-number listings and shows them in three two-column tables, one per region, with a
 * banner ad when the ads_enable resource is true. getURL first reads a config file that holds the
 * data address. If it begins with "http", getPHP fetches the data and hands the text to
 * displayResult. The first line of that text is the update date, followed by sections introduced
 * by "peninsular", "sarawak" and "sabah", in that order. Each line containing " - " becomes one
 * table row through addData, which alternates row colours via the shared colour field.
 */
package com.brivilor.carloan.ui.latestplate;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.brivilor.carloan.R;

import java.util.Scanner;

public class Main extends Fragment {

    public TextView tvStatus;
    public TextView tvPenisular;
    public TextView tvSarawak;
    public TextView tvSabah;
    TableLayout tablePeninsular;
    TableLayout tableSabah;
    TableLayout tableSarawak;
    String url;
    /**
     * Colour of the most recently added row. It is static, so every instance of this fragment
     * shares it; displayResult resets it before each table.
     */
    public static int colour;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.car_latestplate, container, false);

        AdView adView=root.findViewById(R.id.adView);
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

        tvStatus=root.findViewById(R.id.text_latestplate);
        tvPenisular=root.findViewById(R.id.tvPenisular);
        tvSarawak=root.findViewById(R.id.tvSarawak);
        tvSabah=root.findViewById(R.id.tvSabah);
        tablePeninsular=root.findViewById(R.id.tablePlatePenisular);
        tableSarawak=root.findViewById(R.id.tablePlateSarawak);
        tableSabah=root.findViewById(R.id.tablePlateSabah);
        // Replaced by either the update date or a failure message once displayResult runs; it
        // stays unchanged if either request fails.
        tvStatus.setText("Retrieving data...");

        getURL();
        return root;
    }

    public void addData(TableLayout tableLayout, String col1, String col2) {
        // Flips colour before the row is built, so each new row takes the other colour. Starting
        // from tableColour1, the first row gets tableColour2, the second gets tableColour1, and so
        // on.
        if (colour == getResources().getColor(R.color.tableColour1)) {
            colour = getResources().getColor(R.color.tableColour2);
        } else {
            colour = getResources().getColor(R.color.tableColour1);
        }

        TableRow row = new TableRow(getContext());
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);

        // Builds exactly two cells, the first holding col1 and the second col2, both with the
        // row's colour as background.
        for (int i=0; i<2; i++){
            TextView mcell = new TextView(getContext());
            mcell.setTextColor(getResources().getColor(R.color.text));
            mcell.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            TableRow.LayoutParams layoutParamsCell = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            mcell.setLayoutParams(layoutParamsCell);
            // The padding values are raw pixels, not dp, so the visual spacing changes with screen
            // density.
            mcell.setPadding(50,10,50,10);//(left,top,right,bottom)
            mcell.setBackgroundColor(colour);
            if (i==0){
                mcell.setText(col1);
            } else if (i==1){
                mcell.setText(col2);
            }
            // to add cell view into row
            row.addView(mcell);
        }
        // to add row view into table
        tableLayout.addView(row, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
    }

    // get URL of PHP
    public void getURL(){
        Ion.with(this)
                .load("https://config.example/android/carloan/latestcarplateURL.txt")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On a failed request or text not starting with "http", nothing more
                        // happens and the status stays at "Retrieving data...".
                        if (e==null){
                            if (result.startsWith("http")){
                                url=result;
                                getPHP();
                        }}
                    } });
    }

    //get latest plate and update TextView
    public void getPHP(){
        // Relies on url having been set by getURL, which calls this only after that check passes.
        Ion.with(this)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e==null){
                            displayResult(result);
                        }
                    } });
    }

    public void displayResult(String result){
        // Requires text with a newline and all three keywords in order. A missing "sarawak" gives
        // -1, which fails the check because "peninsular" was found at 0 or later; a missing
        // "sabah" fails the same way against "sarawak". For example, "peninsular" at 30, "sarawak"
        // at 200 and "sabah" at 350 passes.
        if (!result.isEmpty() && result.indexOf("\n") >= 0 && result.indexOf("peninsular") >= 0
                && result.indexOf("peninsular") <= result.indexOf("sarawak") && result.indexOf("sarawak") <= result.indexOf("sabah")){
            // The update date is everything before the first newline, cut to at most 50
            // characters.
            String dateUpdate=result.substring(0,result.indexOf("\n"));
            if (dateUpdate.length()>50) {dateUpdate=dateUpdate.substring(0,50);}
            // Each section runs from its own keyword to the start of the next one, so it includes
            // the keyword line. That line is skipped below unless it contains " - ".
            String peninsular=result.substring(result.indexOf("peninsular"),result.indexOf("sarawak"));
            String sarawak=result.substring(result.indexOf("sarawak"),result.indexOf("sabah"));
            String sabah=result.substring(result.indexOf("sabah"));
            // Resetting before each table means every region's table starts with tableColour2
            // rows, because addData flips the colour before use.
            colour = getResources().getColor(R.color.tableColour1);
            Scanner scanner = new Scanner(peninsular);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Splits at the first " - ". For example, "ABC 1234 - March" gives col1 "ABC 1234"
                // and col2 "March"; the +3 skips the three-character separator.
                if (line.contains(" - ")){
                    String col1=line.substring(0, line.indexOf(" - "));
                    String col2=line.substring(line.indexOf(" - ")+3);
                    addData(tablePeninsular,col1,col2);
                }
            }
            scanner.close();
            colour = getResources().getColor(R.color.tableColour1);
            scanner = new Scanner(sarawak);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.contains(" - ")){
                    String col1=line.substring(0, line.indexOf(" - "));
                    String col2=line.substring(line.indexOf(" - ")+3);
                    addData(tableSarawak,col1,col2);
                }
            }
            scanner.close();
            colour = getResources().getColor(R.color.tableColour1);
            scanner = new Scanner(sabah);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.contains(" - ")){
                    String col1=line.substring(0, line.indexOf(" - "));
                    String col2=line.substring(line.indexOf(" - ")+3);
                    addData(tableSabah,col1,col2);
                }
            }
            scanner.close();
            //fill title
            tvPenisular.setText("West Malaysia");
            tvSarawak.setText("Sarawak");
            tvSabah.setText("Sabah");
            //fill date update
            tvStatus.setText("Last update on "+dateUpdate);
        } else {
            // Also shown when the text came back but lacks the expected keywords or their order.
            tvStatus.setText("Failed to retrieve data, please retry...");
        }
    }
}
