/*
 * Drives the car loan form in MainActivity. It fills in price, down payment, rate and the year and
 * month spinners, presses Calculate, and checks the Result activity started from the form,
 * including its monthly table. Other tests check that down payment amount and percent update each
 * other, that the price field refuses a lone or second decimal point, and that an empty field
 * brings up a dialog instead of starting Result. Each test starts a new MainActivity through
 * AppRun and compares the formatted text the views show.
 */
package com.brivilor.carloan.ui.carloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivilor.carloan.AppRun;
import com.brivilor.carloan.MainActivity;
import com.brivilor.carloan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CarLoanTest {

    @Test
    public void calculateOpensTheLoanWithItsMonthlyTableAndTheFormComesBack() {
        MainActivity activity = AppRun.start();
        // Spinner positions 2 and 6 stand for the 30-month term worked out below.
        fill(activity, "50000", "5000", "3", 2, 6);
        activity.findViewById(R.id.button).performClick();

        // 45000 lent for 30 months at 3%: interest 0.03 x 2.5 x 45000 = 3375, instalment 48375 / 30.
        Result result = AppRun.next(activity, Result.class);
        assertEquals("45,000.00", text(result, R.id.tv_LoanAmount));
        assertEquals("1,612.50", text(result, R.id.tv_MonthlyInstalment));
        assertEquals("3,375.00", text(result, R.id.tv_TotalInterest));
        assertEquals("48,375.00", text(result, R.id.tv_TotalPayable));

        RecyclerView table = result.findViewById(R.id.tableRecyclerView);
        // One header row plus 30 month rows.
        assertEquals(31, table.getAdapter().getItemCount());
        assertRow(table, 0, "Month", "Instalment", "Interest", "Principal", "Balance", "Paid", "Remaining");
        // Month 1 carries 30/465 of the interest, the last month 1/465.
        assertRow(table, 1, "1", "1,612.50", "217.74", "1,394.76", "43,605.24", "1,612.50", "46,762.50");
        // Only the rows near the top are laid out at first. Scrolling and idling bind row 30 so
        // that its view holder can be found.
        table.scrollToPosition(30);
        AppRun.idle();
        // Last month: interest is 3375 / 465 = 7.26, and both balance and remaining are 0.
        assertRow(table, 30, "30", "1,612.50", "7.26", "1,605.24", "0.00", "48,375.00", "0.00");

        // Leaving and returning builds a new fragment, so the checks below show that the form
        // restores its values, including the percent 5000 / 50000 = 10.00.
        AppRun.open(activity, R.id.nav_settlement);
        AppRun.open(activity, R.id.nav_carloan);
        assertEquals("50000", text(activity, R.id.carprice));
        assertEquals("5000", text(activity, R.id.downpaymentamount));
        assertEquals("10.00", text(activity, R.id.downpaymentpercent));
        assertEquals("3", text(activity, R.id.interestrate));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerYear)).getSelectedItemPosition());
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spinnerMonth)).getSelectedItemPosition());
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale whose decimal separator is a comma
    public void downPaymentAmountAndPercentFillEachOther() {
        MainActivity activity = AppRun.start();
        ((EditText) activity.findViewById(R.id.carprice)).setText("20000");
        ((EditText) activity.findViewById(R.id.downpaymentpercent)).setText("15");
        // 15% of 20000 is 3000, shown with a point and two decimals even though this locale's
        // decimal separator is a comma.
        assertEquals("3000.00", text(activity, R.id.downpaymentamount));
        ((EditText) activity.findViewById(R.id.downpaymentamount)).setText("4000");
        // 4000 / 20000 gives 20%.
        assertEquals("20.00", text(activity, R.id.downpaymentpercent));
        // A new price keeps the amount and moves the percent.
        ((EditText) activity.findViewById(R.id.carprice)).setText("40000");
        assertEquals("4000", text(activity, R.id.downpaymentamount));
        // The typed amount is kept as typed, and 4000 / 40000 gives 10.00.
        assertEquals("10.00", text(activity, R.id.downpaymentpercent));
    }

    @Test
    public void aLonePointOrASecondPointIsRefused() {
        MainActivity activity = AppRun.start();
        EditText price = activity.findViewById(R.id.carprice);
        price.getText().append(".");
        // A point with nothing before it is dropped, so the field stays empty.
        assertEquals("", price.getText().toString());
        price.getText().append("1.2");
        price.getText().append(".");
        // A second point after 1.2 is dropped as well.
        assertEquals("1.2", price.getText().toString());
        // Taking the digit away from "5." would leave a lone point.
        price.setText("5.");
        price.getText().delete(0, 1);
        assertEquals("5.", price.getText().toString());
    }

    @Test
    public void anEmptyFieldShowsTheDialogAndOpensNothing() {
        MainActivity activity = AppRun.start();
        // Only the rate is left empty here.
        fill(activity, "50000", "5000", "", 2, 6);
        activity.findViewById(R.id.button).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please fill up all empty field", shadowOf(dialog).getMessage().toString());
        // No intent was started, so Result is never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void fill(MainActivity activity, String price, String down, String rate, int years, int months) {
        ((EditText) activity.findViewById(R.id.carprice)).setText(price);
        ((EditText) activity.findViewById(R.id.downpaymentamount)).setText(down);
        ((EditText) activity.findViewById(R.id.interestrate)).setText(rate);
        ((Spinner) activity.findViewById(R.id.spinnerYear)).setSelection(years);
        ((Spinner) activity.findViewById(R.id.spinnerMonth)).setSelection(months);
        // Runs the work the spinner selections posted to the main looper before the test goes on.
        AppRun.idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertRow(RecyclerView table, int position, String... columns) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // off-screen rows must be scrolled to first.
        View row = table.findViewHolderForAdapterPosition(position).itemView;
        // Column views in order; each call must pass exactly seven expected values.
        int[] ids = {R.id.txtCol1, R.id.txtCol2, R.id.txtCol3, R.id.txtCol4, R.id.txtCol5, R.id.txtCol6, R.id.txtCol7};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(columns[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }
}
