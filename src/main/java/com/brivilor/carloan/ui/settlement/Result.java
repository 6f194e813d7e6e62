/*
 * Turns the inputs sent by the settlement screen into a flat-rate loan schedule and shows the
 * early-settlement figures for the months already paid. Total interest is rate times years times
 * principal, and it is spread into equal instalments. Each month's interest share follows the rule
 * of 78, and the rebate is the interest not yet earned. onCreate fills per-month arrays, clamps
 * the paid count to the term and reads the entry at that index. The up arrow closes the screen.
 */
package com.brivilor.carloan.ui.settlement;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.brivilor.carloan.R;

import java.text.DecimalFormat;

public class Result extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_settlement_result);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        AdView mAdView = findViewById(R.id.adView);

        boolean ads_enable = getResources().getBoolean(R.bool.ads_enable);
        if (ads_enable) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else
            mAdView.setVisibility(View.GONE);


        // Double.valueOf throws on unparsable text. The sender blocks empty fields, and the forms
        // its filter allows, such as "12." and ".5", parse here.
        Double loanAmount = Double.valueOf(getIntent().getStringExtra("loanAmount"));
        int loanYear = getIntent().getIntExtra("loanYear", 1);
        int loanMonth = getIntent().getIntExtra("loanMonth", 0);
        Double interestrate = Double.valueOf(getIntent().getStringExtra("interestrate"));
        int PaidYear = getIntent().getIntExtra("PaidYear", 0);
        int PaidMonth = getIntent().getIntExtra("PaidMonth", 0);

        // Worked example: amount 12000, rate 5, loanYear 1 and loanMonth 0 give 12 months, about
        // 600 of interest and 1050 per month. The interest is only about 600 because 0.01f is a
        // float, which shifts the last digits.
        Double Max_month = Double.valueOf(loanYear * 12 + loanMonth);
        Double total_interest = interestrate * 0.01f * (Max_month / 12) * loanAmount;    //i*t*P
        Double monthly_installment = (total_interest + loanAmount) / Max_month;
        int int_Paid_months = PaidYear * 12 + PaidMonth;
        int int_Max_month = Max_month.intValue();

        if (int_Paid_months > int_Max_month)
            int_Paid_months = int_Max_month;

        // One extra slot lets a fully paid loan be indexed. The loop never writes that slot, so
        // its settlement and rebate read 0.00.
        int int_Max_month_for_new_array = int_Max_month + 1;
        double[] arr_Remain_installment = new double[int_Max_month_for_new_array];
        double[] arr_Remain_Principal = new double[int_Max_month_for_new_array];
        double[] arr_principal_part = new double[int_Max_month_for_new_array];
        double[] arr_interest_part = new double[int_Max_month_for_new_array];
        double[] arr_settlement_amount = new double[int_Max_month_for_new_array];
        double[] arr_rebate = new double[int_Max_month_for_new_array];

        // Sum of 1..n for the rule of 78
        Double Sum_n = 0d;
        // For 12 months Sum_n is 78, so month i carries (12 - i)/78 of the interest: the first
        // month takes 12/78 and the last 1/78.
        for (int i = 0; i < int_Max_month; i++)
            Sum_n += i + 1;

        for (int i = 0; i < int_Max_month; i++) {
            // In the example, month 0 has interest of about 92.31 and principal of 957.69, giving
            // settlement 12092.31 and rebate 507.69. At month 1 the remaining principal is
            // 11042.31 and interest is 84.62, giving settlement 11126.92 and rebate 423.08.
            arr_interest_part[i] = (int_Max_month - i) / Sum_n * total_interest;
            arr_principal_part[i] = monthly_installment - arr_interest_part[i];

            if (i == 0)
                arr_Remain_Principal[i] = loanAmount;
            else
                arr_Remain_Principal[i] = arr_Remain_Principal[i - 1] - arr_principal_part[i - 1];

            arr_settlement_amount[i] = arr_Remain_Principal[i] + arr_interest_part[i];

            if (i == 0)
                arr_rebate[i] = total_interest - arr_interest_part[i];
            else
                arr_rebate[i] = arr_rebate[i - 1] - arr_interest_part[i];

            arr_Remain_installment[i] = (int_Max_month - i) * monthly_installment;
        }

        TextView SettlementAmount = findViewById(R.id.tv_SettlementAmount);
        TextView Rebate = findViewById(R.id.tv_Rebate);
        TextView Monthly = findViewById(R.id.tv_ResultMonthly);
        TextView TotalPaymentToDate = findViewById(R.id.tv_TotalPaymentToDate);
        TextView TotalInstalmentsToDate = findViewById(R.id.tv_TotalInstalmentsToDate);
        TextView RemainingPayment = findViewById(R.id.tv_RemainingPayment);

        DecimalFormat df = new DecimalFormat(",##0.00");
        SettlementAmount.setText(df.format(arr_settlement_amount[int_Paid_months]));
        Rebate.setText(df.format(arr_rebate[int_Paid_months]));
        Monthly.setText(df.format(monthly_installment));
        TotalPaymentToDate.setText(String.format("%s / %s", df.format((monthly_installment * int_Paid_months)), df.format(monthly_installment * Max_month)));
        TotalInstalmentsToDate.setText(String.format("%s / %s", int_Paid_months, int_Max_month));
        RemainingPayment.setText(df.format(monthly_installment * (Max_month - int_Paid_months)));
    }//end onCreate

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate finishes this activity, returning to the screen
            // that started it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
