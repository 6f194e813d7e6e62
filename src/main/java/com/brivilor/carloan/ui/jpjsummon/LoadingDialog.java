package com.brivilor.carloan.ui.jpjsummon;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog that the web screens show while a page loads: a progress indicator and "Loading...",
 * which the user can't cancel.
 */
public class LoadingDialog {

    private final AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("Loading...");
        text.setPadding(48, 0, 0, 0);
        layout.addView(text);
        dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
    }

    public void startLoadingDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
