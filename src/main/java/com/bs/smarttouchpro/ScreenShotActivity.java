/*
 * Takes a single screenshot through MediaProjection and saves it as a PNG in a folder under the
 * public Pictures directory. onCreate checks storage permission, creates the folder, measures the
 * real screen size and asks the system for capture consent. onActivityResult then builds a virtual
 * display of that size backed by an ImageReader. ScreenshotSaveListener writes the first frame it
 * receives, tears the capture down and finishes. Outcomes are reported to the rest of the app
 * through in-package broadcasts, pro_action_screenshot_success or pro_action_screenshot_cancel.
 */
package com.bs.smarttouchpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShotActivity extends Activity {

    /**
     * Static, so all instances share it; onCreate sets it, and the listener reads it for the file
     * path and the success toast.
     */
    private static String saveDir;
    /**
     * Real display width in pixels, set in onCreate; the ImageReader and the virtual display are
     * both sized from it, and the listener crops to it.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Request code for the capture-consent activity; onActivityResult ignores results that carry
     * any other code.
     */
    private int REQUEST_CODE_SCREENSHOT = 1024;
    private File screenshotFile;
    /**
     * Request code for the storage-permission prompt, checked in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_PERMISSION = 2048;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode != REQUEST_CODE_SCREENSHOT) {
            return;
        }

        // Any result other than RESULT_OK, such as declined capture consent, sends the cancel
        // broadcast and closes.
        if(resultCode != RESULT_OK) {
            Intent finishIntent = new Intent("pro_action_screenshot_cancel");
            finishIntent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(finishIntent);
            this.finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) { //API 5.0
            // Consent was granted, and data carries the token that getMediaProjection turns into a
            // live projection.
            this.mediaProjection = this.mediaProjectionManager.getMediaProjection(resultCode, data);
            // RGBA_8888 gives 4 bytes per pixel, the same layout as the ARGB_8888 bitmap the
            // listener copies into; maxImages 2 lets a new frame arrive while one is held.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
            // Mirrors the screen into the reader's surface at full real size and density, so
            // frames start reaching the reader.
            virtualDisplay = mediaProjection.createVirtualDisplay("Screen Shot",
                    screenWidth, screenHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    imageReader.getSurface(), null, null);

            // A null handler runs the callback on the calling thread's looper, here the main
            // thread.
            this.imageReader.setOnImageAvailableListener(new ScreenshotSaveListener(), null);
        }

    }

    /**
     * Reads from the imageReader field rather than the reader argument. Its finally block shuts
     * the whole capture down, so it acts on one frame per capture.
     */
    @TargetApi(21)
    private class ScreenshotSaveListener implements ImageReader.OnImageAvailableListener {

        public void onImageAvailable(ImageReader reader) {
            if (Build.VERSION.SDK_INT >= 21) { //API 5.0
                Bitmap bitmap = null;
                FileOutputStream stream = null;
                Image image = null;

                try {
                    Bitmap croppedBitmap;
                    image = imageReader.acquireLatestImage();
                    // Returning here still runs finally, so a missing frame tears down the capture
                    // and, with no stream opened, reports cancel.
                    if (image == null) {
                        return;
                    }

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    // Buffer rows can be wider than the visible width. With width 1080,
                    // pixelStride 4 and rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes. The
                    // bitmap is therefore built 1080 + 32/4 = 1088 pixels wide, matching the
                    // buffer layout that copyPixelsFromBuffer expects.
                    int rowPadding = planes[0].getRowStride() - pixelStride * screenWidth;
                    bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                    String timestamp = dateFormat.format(new Date());
                    // Crops the padding columns off again, leaving exactly screenWidth ×
                    // screenHeight, e.g. 1088 back to 1080.
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                    screenshotFile = new File(saveDir + "/screenshot_" + timestamp + ".png");
                    stream = new FileOutputStream(screenshotFile);
                    // PNG is lossless, so the quality value 100 has no effect.
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This is a one-shot capture. After the first delivered frame, the display is
                    // released, the listener removed, the reader closed and the projection
                    // stopped, whatever the outcome.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    if (image != null) {
                        image.close();
                    }

                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }

                    imageReader.setOnImageAvailableListener(null, null);
                    imageReader.close();
                    mediaProjection.stop();
                    // The success steps run only if the output stream was opened; otherwise the
                    // capture is cancelled. The media scan makes the new file visible to gallery
                    // apps.
                    if (stream != null) {
                        // If close throws, the error is only logged; no broadcast is sent and the
                        // activity stays open.
                        try {
                            stream.close();
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(screenshotFile)));
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.screenshot_success_notice) + saveDir, Toast.LENGTH_LONG).show();
                            Intent successIntent = new Intent("pro_action_screenshot_success");
                            successIntent.setPackage(getApplicationContext().getPackageName());
                            sendBroadcast(successIntent);
                            ScreenShotActivity.this.finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent finishIntent = new Intent("pro_action_screenshot_cancel");
                        finishIntent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(finishIntent);
                        ScreenShotActivity.this.finish();
                    }
                }

            } // if API
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission, only the prompt is shown here, and the result handler then
        // cancels.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { //没有存储权限
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        } else {
            // The directory can be null when external storage is unavailable; that case and a
            // failed mkdirs both cancel at once.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                sendBroadcast(new Intent("pro_action_screenshot_cancel").setPackage(getPackageName()));
                finish();
                return;
            }

            saveDir = dir.getAbsolutePath() + "/jscreenshots/";
            File file = new File(saveDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    sendBroadcast(new Intent("pro_action_screenshot_cancel").setPackage(getPackageName()));
                    finish();
                    return;
                }
            }

            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            this.screenDensity = displayMetrics.densityDpi;
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // getRealMetrics overwrites the window metrics with the full physical display size,
            // including system bars, so the capture covers the whole screen.
            if (Build.VERSION.SDK_INT >= 21) { //API 5.0
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(displayMetrics);
            }

            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            this.mediaProjectionManager = (MediaProjectionManager) this.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                // Shows the system consent dialog; its answer arrives in onActivityResult under
                // REQUEST_CODE_SCREENSHOT.
                Intent screenCaptureIntent = this.mediaProjectionManager.createScreenCaptureIntent();
                this.startActivityForResult(screenCaptureIntent, this.REQUEST_CODE_SCREENSHOT);
            }
        }

    }

    /**
     * Whatever the user chose, this sends the cancel broadcast and closes; capture only proceeds
     * on a later launch, once onCreate finds the permission held. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if(requestCode == REQUEST_CODE_PERMISSION) {
            Intent finishIntent = new Intent("pro_action_screenshot_cancel");
            finishIntent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(finishIntent);
            finish();
            return;
        }
    }
}
