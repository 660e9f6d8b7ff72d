/*
 * Runs a one-off command from its start intent and then closes, without setting any layout. A
 * "mode" extra of next, prev or playorpause sends a media key through the shell input tool, and
 * the activity finishes half a second later. Any other non-empty mode finishes at once. An
 * "extra_pkgname" extra starts that package's launcher activity as a new task, and then this
 * activity finishes.
 */
package com.bs.smarttouchpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;

public class TempActivity
extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String mode = intent.getStringExtra("mode");
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equals("next")) {
                this.sendNextKey();
            } else if (mode.equals("prev")) {
                this.sendPrevKey();
            } else if (mode.equals("playorpause")) {
                this.sendPlayPauseKey();
            } else {
                this.finish();
            }
            // Finishes after 500 ms. The Handler is bound to the main looper that onCreate runs
            // on.
            new Handler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    TempActivity.this.finish();
                }
            }, 500L);
        }
        String pkgName = intent.getStringExtra("extra_pkgname");
        if (!TextUtils.isEmpty(pkgName)) {
            Intent packageLaunchIntent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
            // the package may be gone or have no launcher activity
            if (packageLaunchIntent == null) {
                this.finish();
                return;
            }
            // The launch intent is rebuilt as a MAIN/LAUNCHER intent for the same component, with
            // NEW_TASK and RESET_TASK_IF_NEEDED set. An app that is already running is therefore
            // brought forward the way a launcher tap would, rather than opened fresh.
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setComponent(packageLaunchIntent.getComponent());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            try {
                this.startActivity(launchIntent);
            }
            catch (Exception e) {
                this.finish();
            }
            this.finish();
        }
    }

    /**
     * Starts the shell input tool with a fixed key code in a child process that is not waited on.
     * An IOException from starting it is only printed. The two methods below work the same way
     * with their own codes.
     */
    public void sendNextKey() {
        try {
            Runtime.getRuntime().exec("input keyevent 87");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendPlayPauseKey() {
        try {
            Runtime.getRuntime().exec("input keyevent 85");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendPrevKey() {
        try {
            Runtime.getRuntime().exec("input keyevent 88");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
