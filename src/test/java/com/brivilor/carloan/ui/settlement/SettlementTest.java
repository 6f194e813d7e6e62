/*
 * Exercises the settlement form opened from MainActivity's menu: a loan amount, a rate, the term
 * as year and month spinners, and the time paid as two more spinners. Calculate starts the
 * settlement Result, whose amounts are checked. A time paid longer than the term leaves nothing to
 * settle. An empty or point-only amount must show a dialog and start nothing. The form's values
 * must also survive leaving for another screen and coming back.
 */
package com.brivilor.carloan.ui.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivilor.carloan.AppRun;
import com.brivilor.carloan.MainActivity;
import com.brivilor.carloan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    @Test
    public void calculateOpensTheSettlementAndTheFormComesBack() {
        MainActivity activity = AppRun.start();
        AppRun.open(activity, R.id.nav_settlement);
        // Term of 5 years and 0 months, with 1 year and 0 months paid.
        fill(activity, "10000", "3", 5, 0, 1, 0);
        activity.findViewById(R.id.button).performClick();

        // 10000 at 3% over 60 months: 1500 interest, 191.67 a month. After 12 months the principal
        // owed plus month 13's interest is to pay; the interest of months 14 to 60 is waived.
        Result result = AppRun.next(activity, Result.class);
        // 48 months remain, so the remaining payment is 48 × 191.666… = 9,200.00. The rebate is
        // the rule-of-78 share of months 14 to 60: 1500 × (47 × 48 / 2) / 1830 = 924.59. That
        // leaves 9,200.00 − 924.59 = 8,275.41 to settle.
        assertEquals("8,275.41", text(result, R.id.tv_SettlementAmount));
        assertEquals("924.59", text(result, R.id.tv_Rebate));
        assertEquals("191.67", text(result, R.id.tv_ResultMonthly));
        // 12 × 191.666… = 2,300.00 paid, out of 11,500.00 payable in total.
        assertEquals("2,300.00 / 11,500.00", text(result, R.id.tv_TotalPaymentToDate));
        assertEquals("12 / 60", text(result, R.id.tv_TotalInstalmentsToDate));
        assertEquals("9,200.00", text(result, R.id.tv_RemainingPayment));

        // Leaving and returning builds the settlement fragment anew, so the checks below show that
        // it restores its text and spinner positions.
        AppRun.open(activity, R.id.nav_carloan);
        AppRun.open(activity, R.id.nav_settlement);
        assertEquals("10000", text(activity, R.id.loanAmount));
        assertEquals("3", text(activity, R.id.interestrate));
        int[] spinners = {R.id.spinnerYear, R.id.spinnerMonth, R.id.spinnerPaidYear, R.id.spinnerPaidMonth};
        int[] positions = {5, 0, 1, 0};
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(positions[i], ((Spinner) activity.findViewById(spinners[i])).getSelectedItemPosition());
        }
    }

    @Test
    public void timePaidPastTheTermIsHeldAtTheTerm() {
        MainActivity activity = AppRun.start();
        AppRun.open(activity, R.id.nav_settlement);
        // A 1-year term with 2 years paid.
        fill(activity, "10000", "3", 1, 0, 2, 0);
        activity.findViewById(R.id.button).performClick();

        Result result = AppRun.next(activity, Result.class);
        // The time paid is held at 12 months, so nothing is owed and no interest is rebated.
        assertEquals("0.00", text(result, R.id.tv_SettlementAmount));
        assertEquals("0.00", text(result, R.id.tv_Rebate));
        assertEquals("12 / 12", text(result, R.id.tv_TotalInstalmentsToDate));
        assertEquals("0.00", text(result, R.id.tv_RemainingPayment));
    }

    @Test
    public void anEmptyFieldShowsTheDialogAndOpensNothing() {
        MainActivity activity = AppRun.start();
        AppRun.open(activity, R.id.nav_settlement);
        // Only the amount is left empty here.
        fill(activity, "", "3", 5, 0, 1, 0);
        activity.findViewById(R.id.button).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please fill up all empty field", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A lone point, which Result could not read, is refused, so the amount stays empty.
        ((EditText) activity.findViewById(R.id.loanAmount)).getText().append(".");
        activity.findViewById(R.id.button).performClick();
        // A different dialog shows that the click raised a new one, since the amount is still
        // empty.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void fill(MainActivity activity, String amount, String rate, int years, int months, int paidYears, int paidMonths) {
        ((EditText) activity.findViewById(R.id.loanAmount)).setText(amount);
        ((EditText) activity.findViewById(R.id.interestrate)).setText(rate);
        ((Spinner) activity.findViewById(R.id.spinnerYear)).setSelection(years);
        ((Spinner) activity.findViewById(R.id.spinnerMonth)).setSelection(months);
        ((Spinner) activity.findViewById(R.id.spinnerPaidYear)).setSelection(paidYears);
        ((Spinner) activity.findViewById(R.id.spinnerPaidMonth)).setSelection(paidMonths);
        // Lets the posted spinner callbacks run.
        AppRun.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
