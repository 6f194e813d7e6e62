/*
 * Opens the road tax screen from MainActivity's menu before each test, then sets the capacity,
 * location and type and presses Calculate. The result stays empty right after the click and is
 * filled only once 100 ms of main-looper time have passed, so each calculation advances the paused
 * looper by that much. Rates are checked across the location tables and capacity bands. An empty
 * or point-only capacity must show RM 0.00 at once, together with a dialog.
 */
package com.brivilor.carloan.ui.roadtaxprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivilor.carloan.AppRun;
import com.brivilor.carloan.MainActivity;
import com.brivilor.carloan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RoadTaxTest {

    // Spinner positions of R.array.car_roadtaxPriceLocation and R.array.car_roadtaxPriceType.
    private static final int PENINSULAR = 0, LANGKAWI = 1, SABAH_SARAWAK = 2;
    /**
     * These positions follow the order of the two string arrays, so reordering an array means
     * changing these values.
     */
    private static final int PRIVATE = 0, TRAILER = 3;

    private MainActivity activity;

    @Before
    public void openRoadTax() {
        activity = AppRun.start();
        AppRun.open(activity, R.id.nav_roadtaxprice);
    }

    @Test
    public void calculateShowsTheRoadTaxAfterTheDelay() {
        TextView result = fill("1500", PENINSULAR, PRIVATE);
        activity.findViewById(R.id.buttonRoadtaxPrice).performClick();
        // Still empty: the result is posted with a delay, and the paused looper does not run it
        // until its clock is advanced.
        assertEquals("", result.getText().toString());
        // Advances the main looper's clock by 100 ms, running each task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("RM 90.00", result.getText().toString());
    }

    @Test
    public void eachTableAndBandGivesItsRate() {
        // Peninsular Motor Private above 1600 cc: 200 and 0.40 a cc over 1600.
        assertEquals("RM 240.00", calculate("1700", PENINSULAR, PRIVATE));
        // Langkawi, Pangkor and Tioman pay half, but for the RM 20 and RM 2 rates.
        assertEquals("RM 45.00", calculate("1500", LANGKAWI, PRIVATE));
        // 1000 cc pays the RM 20 rate in full rather than half of it.
        assertEquals("RM 20.00", calculate("1000", LANGKAWI, PRIVATE));
        // A 150 cc trailer pays the RM 2 rate in full.
        assertEquals("RM 2.00", calculate("150", LANGKAWI, TRAILER));
        assertEquals("RM 56.00", calculate("1300", SABAH_SARAWAK, PRIVATE));
        assertEquals("RM 180.00", calculate("300", PENINSULAR, TRAILER));
    }

    @Test
    public void anEmptyCapacityShowsZeroAndTheDialog() {
        TextView result = fill("", PENINSULAR, PRIVATE);
        activity.findViewById(R.id.buttonRoadtaxPrice).performClick();
        // With no capacity the result is set at once, with no looper time advanced.
        assertEquals("RM 0.00", result.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please fill up all empty field", shadowOf(dialog).getMessage().toString());

        // A lone point is no capacity either.
        dialog.dismiss();
        fill(".", PENINSULAR, PRIVATE);
        activity.findViewById(R.id.buttonRoadtaxPrice).performClick();
        assertEquals("RM 0.00", result.getText().toString());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog was dismissed, so the second click must have built a new one.
        assertTrue(again != dialog && again.isShowing());
    }

    private TextView fill(String capacity, int location, int type) {
        ((EditText) activity.findViewById(R.id.etRoadtaxPriceCapacity)).setText(capacity);
        ((Spinner) activity.findViewById(R.id.spinnerRoadtaxPriceLocation)).setSelection(location);
        ((Spinner) activity.findViewById(R.id.spinnerRoadtaxPriceType)).setSelection(type);
        // Lets the spinner selection callbacks run before the result view is returned.
        AppRun.idle();
        return activity.findViewById(R.id.tvRoadtaxPriceResult);
    }

    /**
     * Each call reuses the same screen, and the 100 ms wait must cover the screen's delay.
     */
    private String calculate(String capacity, int location, int type) {
        TextView result = fill(capacity, location, type);
        activity.findViewById(R.id.buttonRoadtaxPrice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return result.getText().toString();
    }
}
