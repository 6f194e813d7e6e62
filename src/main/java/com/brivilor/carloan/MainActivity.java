/*
 * Hosts one fragment at a time in R.id.fragment_container and swaps it when an options-menu item
 * is picked, starting with the car loan screen on a fresh start. Each of the seven nav ids maps to
 * a new fragment instance. show() both replaces the container's content and sets the activity
 * title to the item's title, so the title names the visible screen. This class never reads or
 * writes the two static counters itself.
 */
package com.brivilor.carloan;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The start: hosts the seven screens, opened from the options menu, the car loan screen first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Shared by the loan forms: a Calculate tries an interstitial when this count is 0, and the
     * count starts over once it passes SetNoAdsCntInMiddle.
     */
    public static int InterstitialAdCount = 0;
    /**
     * Threshold for InterstitialAdCount. Being a non-final static, it can be changed at runtime,
     * and the change holds for the whole process.
     */
    public static int SetNoAdsCntInMiddle = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a configuration change the fragment manager restores the
        // previous fragment, and adding the car loan screen again would replace what the user had
        // open.
        if (savedInstanceState == null) {
            show(new com.brivilor.carloan.ui.carloan.Main(), getString(R.string.title_carloan));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Fragment screen;
        // A new fragment instance is made on every pick, even when the picked screen is already
        // showing.
        switch (item.getItemId()) {
            case R.id.nav_carloan:
                screen = new com.brivilor.carloan.ui.carloan.Main();
                break;
            case R.id.nav_settlement:
                screen = new com.brivilor.carloan.ui.settlement.Main();
                break;
            case R.id.nav_roadtaxprice:
                screen = new com.brivilor.carloan.ui.roadtaxprice.Main();
                break;
            case R.id.nav_latestplate:
                screen = new com.brivilor.carloan.ui.latestplate.Main();
                break;
            case R.id.nav_jpjsummon:
                screen = new com.brivilor.carloan.ui.jpjsummon.Main();
                break;
            case R.id.nav_ncd:
                screen = new com.brivilor.carloan.ui.ncd.Main();
                break;
            case R.id.nav_petrolprice:
                screen = new com.brivilor.carloan.ui.petrolprice.Main();
                break;
            default:
                // Ids that are not in this menu fall back to the framework handling, and the
                // screen does not change.
                return super.onOptionsItemSelected(item);
        }
        show(screen, item.getTitle());
        return true;
    }

    private void show(Fragment screen, CharSequence title) {
        // replace removes whatever fragment was in the container. commit is asynchronous, so the
        // new screen's views exist only after the main looper runs, which is why the tests idle
        // after opening a screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commit();
        // The title is set at once, before the transaction has run.
        setTitle(title);
    }
}
