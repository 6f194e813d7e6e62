/*
 * Reads the car price, down payment and rate as strings, and the term as integer year and month
 * extras, from the starting intent, then computes a flat-rate loan. It fills four summary fields
 * and a RecyclerView table with one header row plus one row per month. Total interest is rate
 * times years times principal. Each month's share of that interest follows the rule of 78, so
 * early months carry more interest and less principal while the instalment stays the same. The
 * banner ad loads only when the ads_enable resource is true; otherwise it is hidden.
 */
package com.brivilor.carloan.ui.carloan;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.brivilor.carloan.R;
import com.brivilor.carloan.ui.carloan.table.DataRowModel;
import com.brivilor.carloan.ui.carloan.table.TableViewAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat-rate car loan and its month-by-month table, with interest spread by the rule of 78.
 */
public class Result extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_carloan_result);

        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar, since the returned value is used directly.
        actionBar.setDisplayHomeAsUpEnabled(true);

        AdView mAdView = findViewById(R.id.adView);

        boolean ads_enable = getResources().getBoolean(R.bool.ads_enable);
        if (ads_enable) {
            // Initialization finishes asynchronously. The empty listener ignores the status, and
            // the ad request below is made without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else
            mAdView.setVisibility(View.GONE);

        // Double.valueOf throws on an unparsable extra, and on a missing one, so the starting
        // screen must send number text in each of these three extras.
        Double carprice = Double.valueOf(getIntent().getStringExtra("carprice"));
        Double downpaymentamount = Double.valueOf(getIntent().getStringExtra("downpaymentamount"));
        Double interestrate = Double.valueOf(getIntent().getStringExtra("interestrate"));
        // Term in months: for example, 2 years and 6 months give 30. A missing extra counts as 0.
        // With a term of 0 the monthly amount is infinite and the table holds only the header row.
        int Max_month = getIntent().getIntExtra("loanYear", 0) * 12 + getIntent().getIntExtra("loanMonth", 0);

        Double loanAmount = carprice - downpaymentamount;
        // Flat interest: rate percent times years times principal (i*t*P).
        Double totalInterest = interestrate * 0.01 * (Max_month / 12.0) * loanAmount;
        // Example: 45000 at 3% over 30 months gives interest 0.03 × 2.5 × 45000 = 3375, and a
        // monthly instalment of (45000 + 3375) / 30 = 1612.50.
        Double monthly = (loanAmount + totalInterest) / Max_month;
        // Sum of 1..n for the rule of 78.
        double Sum_n = Max_month * (Max_month + 1) / 2.0;

        // Groups thousands and rounds to two decimals with DecimalFormat's default HALF_EVEN
        // rounding. The separators follow the default locale.
        DecimalFormat df = new DecimalFormat(",##0.00");
        ((TextView) findViewById(R.id.tv_LoanAmount)).setText(df.format(loanAmount));
        ((TextView) findViewById(R.id.tv_MonthlyInstalment)).setText(df.format(monthly));
        ((TextView) findViewById(R.id.tv_TotalInterest)).setText(df.format(totalInterest));
        ((TextView) findViewById(R.id.tv_TotalPayable)).setText(df.format(loanAmount + totalInterest));

        List<DataRowModel> rows = new ArrayList<>();
        // The header takes position 0, so month m sits at adapter position m and the adapter holds
        // Max_month + 1 items.
        rows.add(new DataRowModel("Month", "Instalment", "Interest", "Principal", "Balance", "Paid", "Remaining"));
        for (int month = 1; month <= Max_month; month++) {
            // Months still to pay after this one; this is 0 in the last month.
            int left = Max_month - month;
            // This month's interest falls linearly: (left + 1) / Sum_n of the total.
            double interest = (left + 1) / Sum_n * totalInterest;
            // Interest not yet charged; the instalments left less it are the principal still owed.
            double interestLeft = left * (left + 1) / 2.0 / Sum_n * totalInterest;
            // With 30 months, Sum_n is 465. In month 1, left is 29, so interest is 30/465 × 3375 =
            // 217.74 and principal is 1394.76. The balance is 1612.50 × 29 − 435/465 × 3375 =
            // 43,605.24. In the last month left is 0, so balance and remaining are both 0.
            rows.add(new DataRowModel(String.valueOf(month), df.format(monthly), df.format(interest),
                    df.format(monthly - interest), df.format(monthly * left - interestLeft),
                    df.format(monthly * month), df.format(monthly * left)));
        }

        // All rows are built in advance and handed to the adapter once.
        RecyclerView table = findViewById(R.id.tableRecyclerView);
        table.setLayoutManager(new LinearLayoutManager(this));
        table.setAdapter(new TableViewAdapter(rows));
    }//end onCreate

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen and returns to the form.
            case android.R.id.home:
                finish();
                return true;
        }

        // Every other item goes to the framework handling.
        return super.onOptionsItemSelected(item);
    }

}
