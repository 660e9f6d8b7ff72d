/*
 * Boots whichever activity the manifest marks as the launcher, under Robolectric with native
 * graphics, and connects the accessibility service through Device. It then walks the window's view
 * tree and prints every visible non-empty text. Finally it renders the decor view at a fixed phone
 * size into an ARGB bitmap and writes it as a lossless PNG. The launcher is found from the
 * package's launch intent, so no activity name appears here.
 */
package com.bs.smarttouchpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command (not part of the suite): opens the launcher
 * screen found through the manifest, turns the accessibility service on as the system does, prints
 * what the main screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the launch intent's component, so renaming the launcher
        // needs no change here. asSubclass throws ClassCastException if that component is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        Device.connectService();

        System.out.println("Launcher: " + launcher.getName());
        System.out.println("Floating button added: " + (Device.button() != null));
        printTexts(activity.getWindow().getDecorView(), "");
        View decor = activity.getWindow().getDecorView();
        // The EXACTLY specs force the decor to 1080 by 2400 whatever display Robolectric
        // configures. Layout has to follow measure before draw, or the views keep a zero size and
        // the bitmap stays blank.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2400);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }

    /**
     * Walks depth first. A view that is INVISIBLE or GONE is skipped together with its whole
     * subtree, and empty TextViews print nothing. The indent is passed down unchanged, so the
     * output is a flat list.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
