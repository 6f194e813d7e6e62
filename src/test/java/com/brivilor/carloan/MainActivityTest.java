/*
 * Checks that the package's launcher intent resolves to MainActivity, and that each of the seven
 * menu items swaps in its screen. For each screen, the activity title must match and the screen's
 * key views and the ad view must be found. Before each test a ConfigServer is built over
 * stubs/configserver/files and pointIon is called with the application; after each test the server
 * is stopped.
 */
package com.brivilor.carloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.brivilor.carloan.configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Starts the app as its launcher entry does and walks every screen from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ConfigServer server;

    @Before
    public void startConfigServer() throws IOException {
        // The path is relative to the working directory of the test run.
        server = new ConfigServer(new File("stubs/configserver/files"));
        server.pointIon(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopConfigServer() {
        // JUnit runs @After even when the test fails, so each test's server is stopped whatever
        // the outcome.
        server.stop();
    }

    @Test
    public void opensEveryScreenFromTheMenu() {
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line would then throw rather than fail the assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivilor.carloan");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Built from the launch intent, so the activity receives the same intent the launcher
        // sends.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A fresh start shows the car loan screen without any menu pick.
        assertScreen(activity, "Car Loan", R.id.carprice, R.id.downpaymentpercent, R.id.spinnerMonth, R.id.button);

        AppRun.open(activity, R.id.nav_settlement);
        assertScreen(activity, "Settlement", R.id.loanAmount, R.id.interestrate, R.id.spinnerPaidMonth, R.id.button);
        AppRun.open(activity, R.id.nav_roadtaxprice);
        assertScreen(activity, "Road Tax", R.id.etRoadtaxPriceCapacity, R.id.spinnerRoadtaxPriceType, R.id.tvRoadtaxPriceResult);
        AppRun.open(activity, R.id.nav_latestplate);
        assertScreen(activity, "Latest Plate", R.id.text_latestplate, R.id.tablePlatePenisular, R.id.tablePlateSabah);
        AppRun.open(activity, R.id.nav_jpjsummon);
        assertScreen(activity, "JPJ Summon", R.id.webView);
        AppRun.open(activity, R.id.nav_ncd);
        assertScreen(activity, "NCD", R.id.webViewNCD);
        AppRun.open(activity, R.id.nav_petrolprice);
        assertScreen(activity, "Petrol Price", R.id.webViewPetrolPrice);
        // Coming back to the first screen checks that it opens again after being replaced.
        AppRun.open(activity, R.id.nav_carloan);
        assertScreen(activity, "Car Loan", R.id.carprice);
    }

    private static void assertScreen(MainActivity activity, String title, int... views) {
        // The title comes from the picked menu item through setTitle, so these strings must equal
        // the menu titles.
        assertEquals(title, activity.getTitle().toString());
        for (int view : views) {
            assertNotNull(activity.findViewById(view));
        }
        // Each screen's layout must contain a view with this id, including when ads are turned off
        // and the view is hidden.
        assertNotNull(activity.findViewById(R.id.adView));
    }
}
