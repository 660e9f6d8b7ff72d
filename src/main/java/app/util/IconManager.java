/*
 * Keeps the floating button's look. A lazily created singleton maps a style name to one of four
 * drawables and manages a single custom icon file. updateCustomIcon turns a picked image into a
 * 256-pixel square PNG, optionally round, under the files dir and then broadcasts so listeners
 * reload it; loadCustomIcon reads the same file back. The two share only the file name, so every
 * write replaces the previous icon.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bs.smarttouchpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The floating button's icons: the four built-in styles and the custom icon, which is kept as a
 * PNG file in the app's files dir.
 */
public class IconManager {

    private static final String CUSTOM_ICON_FILE = "custom_icon.png";

    /**
     * Side in pixels of the stored custom icon.
     */
    private static final int CUSTOM_ICON_SIZE = 256;

    private static IconManager instance;

    private IconManager() {
    }

    public static synchronized IconManager getInstance() {
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }

    public int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 is 15.0 + 0.5 → 15,
        // and 3 dp at 1.5 is 4.5 + 0.5 → 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "icon1" to "icon3" give their style; "icon0" and anything else give the first one.
     */
    public int getIconResource(String iconName) {
        if ("icon1".equals(iconName)) {
            return R.drawable.float_icon_transparent_1;
        }
        if ("icon2".equals(iconName)) {
            return R.drawable.float_icon_transparent_2;
        }
        if ("icon3".equals(iconName)) {
            return R.drawable.float_icon_transparent_3;
        }
        return R.drawable.float_icon_transparent;
    }

    /**
     * The stored custom icon; with none stored yet the drawable is empty.
     */
    public Drawable loadCustomIcon(Context context) {
        // decodeFile returns null for a missing or unreadable file, and the BitmapDrawable then
        // wraps null, which is how the empty drawable arises.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), CUSTOM_ICON_FILE).getPath());
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Reads the picked image, crops it to its centre square, makes it round while
     * "isRoundPicEnabled" is on, stores it and broadcasts "pro_action_ready_to_update_custom_icon"
     * inside this app. An image that can't be read or decoded throws IllegalArgumentException.
     */
    public void updateCustomIcon(Context context, Uri uri) {
        Bitmap picked;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers, which is treated like a read
            // failure.
            if (in == null) {
                throw new IOException("no content");
            }
            try {
                picked = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read image " + uri, e);
        }
        // decodeStream returns null, rather than throwing, on data it can't decode.
        if (picked == null) {
            throw new IllegalArgumentException("cannot decode image " + uri);
        }

        // Centre crop: a 40 x 30 image gives side 30 and offsets (5, 0), so the 30 x 30 middle is
        // kept.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                (picked.getHeight() - side) / 2, side, side);
        Bitmap icon = Bitmap.createScaledBitmap(square, CUSTOM_ICON_SIZE, CUSTOM_ICON_SIZE, true);
        // The preference defaults to true, so rounding applies until the user turns it off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isRoundPicEnabled", true)) {
            icon = toRound(icon);
        }

        File file = new File(context.getFilesDir(), CUSTOM_ICON_FILE);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG keeps the alpha channel, so the corners cut by toRound stay transparent; PNG
                // ignores the quality value.
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot store icon " + file, e);
        }

        Intent intent = new Intent("pro_action_ready_to_update_custom_icon");
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Keeps the circle inscribed in the square bitmap; the corners become transparent.
     */
    private Bitmap toRound(Bitmap square) {
        int side = square.getWidth();
        Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Centre and radius are both side / 2: for 256 the circle is centred at (128, 128) with
        // radius 128, touching each edge. The CLAMP shader paints the bitmap in place, pixel for
        // pixel.
        new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return round;
    }
}
