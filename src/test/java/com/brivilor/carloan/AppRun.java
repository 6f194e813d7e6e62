package com.brivilor.carloan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;

/** Runs the app as a user does: MainActivity first, screens from its options menu. */
public final class AppRun {

    private AppRun() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks an item of the options menu in the action bar, then lets the screen come up. */
    public static void open(MainActivity activity, int menuItem) {
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(menuItem, 0);
        idle();
    }

    /** Starts the activity that the last one started, as the system would. */
    public static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
