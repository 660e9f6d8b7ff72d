/*
 * Takes a screenshot through MediaProjection and saves it as a JPEG under the public Pictures
 * directory, either of the whole screen or of a rectangle the user draws on a window overlay.
 * onCreate first makes sure storage can be written, then requestProjection measures the screen and
 * asks for capture consent. onActivityResult keeps the consent and either starts capturing at once
 * (full mode) or shows the overlay, whose done and share buttons store the rectangle and start the
 * capture. onImageAvailable reads one frame, crops it, writes the file, optionally opens a share
 * chooser, and finishes. Progress goes out as package-scoped broadcasts: begin, success, or cancel
 * on every abort or exit.
 */
package com.bs.smarttouchpro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.RomUtils;

import com.bs.smarttouchpro.R;
import com.bs.smarttouchpro.view.RectSelectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens for frames from its own ImageReader; only the first frame of a session is handled.
 */
public class ScreenShotActivity extends Activity implements ImageReader.OnImageAvailableListener {

    /**
     * Obtained in requestProjection and needed by startCapture, so requestProjection must run
     * first.
     */
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Density comes from the app metrics, while width and height come from the real display
     * metrics, which include system bars.
     */
    private int densityDpi;
    private int screenWidth;
    private int screenHeight;

    /**
     * True when the launching intent asked for an area capture; it picks overlay selection and
     * cropping over the full frame.
     */
    private boolean areaMode = false;
    /**
     * Static and rebuilt on each requestProjection; it is also used in the file path and the
     * success toast.
     */
    private static String saveDirectory;

    /**
     * Orientation at creation; any later change ends the session, because the size and selection
     * would no longer fit.
     */
    private int orientation;

    /**
     * Selected rectangle in overlay pixels, copied when done or share is pressed. The overlay sits
     * at 0,0 at real screen size, so these are also the crop coordinates in the captured bitmap.
     */
    private int selectLeft;
    private int selectTop;
    private int selectRight;
    private int selectBottom;

    private RelativeLayout overlayLayout;
    private WindowManager windowManager;

    /**
     * Consent result kept from onActivityResult so the overlay buttons can start the capture
     * later.
     */
    private int resultCode;
    private Intent resultData;

    /**
     * Set by the share button; after saving, it makes the success path open a chooser instead of
     * just finishing.
     */
    private boolean shareMode = false;

    /**
     * Toggled by the edit button and passed to the select view; while set, the overlay is not
     * removed before the frame is read.
     */
    private boolean markMode = false;
    private ProgressDialog progressDialog;

    /**
     * Each call builds a new projection from the stored consent. The reader holds up to 2 images
     * so acquireLatestImage can skip older frames. The virtual display mirrors the screen at real
     * size onto the reader's surface. A null handler delivers onImageAvailable on the calling
     * thread's looper, here the main one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCapture(int resultCode, Intent data) {
        this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
        this.imageReader = ImageReader.newInstance(this.screenWidth, this.screenHeight, PixelFormat.RGBA_8888, 2);
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay("ScreenShot",
                this.screenWidth, this.screenHeight, this.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, this.imageReader.getSurface(), null, null);
        this.imageReader.setOnImageAvailableListener(this, null);
    }

    /**
     * Shows the area-selection window over the screen, reusing an inflated layout if removeOverlay
     * has not cleared it.
     */
    private void showOverlay() {

        if (overlayLayout == null) {
            overlayLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.area_screenshot_view_layout, null);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // getRealMetrics overwrites dm with the full physical size, so the overlay covers the same
        // area as the capture; below Lollipop the app-area size is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Each showing starts with marking off, though the edit button's colors are not reset
        // here.
        markMode = false;
        final RectSelectView selectView = overlayLayout.findViewById(R.id.select_view);
        final RelativeLayout rl_op = overlayLayout.findViewById(R.id.rl_op);
        final RelativeLayout rl_op_desc = overlayLayout.findViewById(R.id.rl_op_desc);
        ImageView iv_cancel = overlayLayout.findViewById(R.id.iv_cancel);
        ImageView iv_fullscreen = overlayLayout.findViewById(R.id.iv_fullscreen);

        final ImageView iv_done = overlayLayout.findViewById(R.id.iv_done);
        final ImageView iv_refresh = overlayLayout.findViewById(R.id.iv_refresh);
        final ImageView iv_share = overlayLayout.findViewById(R.id.iv_share);
        final ImageView iv_edit = overlayLayout.findViewById(R.id.iv_edit);

        final TextView tv_done = overlayLayout.findViewById(R.id.tv_done);
        final TextView tv_refresh = overlayLayout.findViewById(R.id.tv_refresh);
        final TextView tv_share = overlayLayout.findViewById(R.id.tv_share);
        final TextView tv_edit = overlayLayout.findViewById(R.id.tv_edit);

        // Once the user lifts a finger after drawing, all four actions (refresh, done, edit,
        // share) and their labels become visible.
        selectView.setOnActionUpListener(new RectSelectView.ActionUpListener() {
            @Override
            public void onActionUp() {
                iv_refresh.setVisibility(View.VISIBLE);
                tv_refresh.setVisibility(View.VISIBLE);
                iv_done.setVisibility(View.VISIBLE);
                tv_done.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.VISIBLE);
                tv_share.setVisibility(View.VISIBLE);
            }
        });
        // Clears the selection and hides the actions again, returning to the state before drawing.
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView.reset();
                iv_refresh.setVisibility(View.GONE);
                tv_refresh.setVisibility(View.GONE);
                iv_done.setVisibility(View.GONE);
                tv_done.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                tv_edit.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                tv_share.setVisibility(View.GONE);
            }
        });
        // Cancel tells listeners the session ended, takes the overlay down and closes the activity
        // without capturing.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("pro_action_screenshot_cancel");
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                removeOverlay();
                finish();
            }
        });
        // Selects the whole overlay and shows the same actions as a finished drag, so done
        // captures the full screen cropped from the same path.
        iv_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView.selectAll();
                iv_refresh.setVisibility(View.VISIBLE);
                tv_refresh.setVisibility(View.VISIBLE);
                iv_done.setVisibility(View.VISIBLE);
                tv_done.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.VISIBLE);

                iv_share.setVisibility(View.VISIBLE);
                tv_share.setVisibility(View.VISIBLE);

            }
        });

        // Flips marking and shows the state in red (on) or white (off) on the label and icon.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markMode = !markMode;
                if (markMode) {
                    tv_edit.setTextColor(Color.parseColor("#FF0000"));
                    iv_edit.setImageResource(R.drawable.ic_edit_on);
                } else {
                    tv_edit.setTextColor(Color.parseColor("#FFFFFF"));
                    iv_edit.setImageResource(R.drawable.ic_edit);
                }
                if (selectView != null) {
                    selectView.setMarkMode(markMode);
                }
            }
        });
        // The toolbar and its description are hidden before the capture so they are not in the
        // frame. The rectangle is copied to the fields read later by onImageAvailable, and capture
        // starts 50 ms later.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_op.setVisibility(View.GONE);
                rl_op_desc.setVisibility(View.GONE);
                final Rect rect = selectView.getSelectedRect();
                shareMode = true;
                selectLeft = rect.left;
                selectTop = rect.top;
                selectRight = rect.right;
                selectBottom = rect.bottom;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture(resultCode, resultData);
                    }
                }, 50);
            }
        });
        // Same as share but with shareMode cleared, so the saved file is only announced and the
        // activity finishes.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_op.setVisibility(View.GONE);
                rl_op_desc.setVisibility(View.GONE);
                final Rect rect = selectView.getSelectedRect();
                shareMode = false;
                selectLeft = rect.left;
                selectTop = rect.top;
                selectRight = rect.right;
                selectBottom = rect.bottom;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture(resultCode, resultData);
                    }
                }, 50);

            }
        });

        // Top-left gravity with x and y at 0 and the real size lines overlay coordinates up with
        // the capture. NOT_FOCUSABLE together with NOT_TOUCH_MODAL keeps key focus out of the
        // overlay and lets touches outside its bounds pass on.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = width;
        layoutParams.height = height;
        // On P and later the window may extend into a display cutout on the short edges; otherwise
        // the overlay could be offset from the full-size frame. Any exception from this assignment
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } catch (Exception ex) {
            }
        }
        windowManager.addView(overlayLayout, layoutParams);

    }

    /**
     * Removes the overlay only while it is attached and then drops it so the next showOverlay
     * inflates a fresh one. If the view was already detached, for example by onImageAvailable, the
     * reference is kept.
     */
    private void removeOverlay() {
        if (windowManager != null && overlayLayout != null) {
            if (overlayLayout.isShown()) {
                windowManager.removeViewImmediate(overlayLayout);
                overlayLayout = null;
            }
        }
    }

    /**
     * Nothing happens unless the public Pictures directory is available and the save folder exists
     * or can be created. In either failing case it returns without a consent request, leaving the
     * activity open.
     */
    private void requestProjection() {

        File imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (imagePath != null) {
            saveDirectory = imagePath.getAbsolutePath() + "/jscreenshots/";
            File dir = new File(saveDirectory);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // densityDpi is read before getRealMetrics fills the same object, so it reflects the
            // app metrics.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            densityDpi = dm.densityDpi;

            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            }
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // The begin broadcast goes out before the system consent screen opens. Request code
            // 1024 matches the check in onActivityResult. Any exception is printed and shown as a
            // toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                projectionManager = (MediaProjectionManager) getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
                try {
                    Intent beginIntent = new Intent("pro_action_screenshot_begin");
                    beginIntent.setPackage(getApplicationContext().getPackageName());
                    sendBroadcast(beginIntent);
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 1024);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a refused capture, cancels and finishes.
        if (requestCode == 1024) {
            if (resultCode == RESULT_OK) {
                // The code and intent are stored because area mode starts the capture only after a
                // selection is confirmed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.resultCode = resultCode;
                    this.resultData = data;
                    if (!this.areaMode) {
                        // Full mode captures 100 ms after consent instead of at once.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startCapture(ScreenShotActivity.this.resultCode, resultData);
                            }
                        }, 100);
                    } else {
                        showOverlay();
                    }
                }
            } else {
                Intent intent = new Intent("pro_action_screenshot_cancel");
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                removeOverlay();
                finish();
            }
        }
    }

    /**
     * Compares against the orientation recorded in onCreate; a rotation from portrait to
     * landscape, for example, cancels and finishes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            Intent intent = new Intent("pro_action_screenshot_cancel");
            intent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(intent);
            removeOverlay();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_layout);
        // Missing extra means full-screen mode.
        areaMode = getIntent().getBooleanExtra("areascreenshot", false);
        orientation = getResources().getConfiguration().orientation;
        // Without write permission the projection request is delayed until
        // onRequestPermissionsResult grants it; code 2048 matches that callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2048);
        } else {
            requestProjection();
        }
    }

    /**
     * Runs after every ending, including success, so listeners also get a cancel broadcast after a
     * success one. windowManager is cleared so later overlay checks skip removal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent("pro_action_screenshot_cancel");
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
        removeOverlay();
        windowManager = null;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // One capture per session: later frames are not announced, so the overlay is removed,
        // the dialog shown and the save posted once. The reader still keeps the newest frame.
        imageReader.setOnImageAvailableListener(null, null);
        // Only the window manager's view is removed here; overlayLayout stays set, so a later
        // removeOverlay finds it detached and does nothing.
        if (windowManager != null && overlayLayout != null) {
            if (!markMode) {
                windowManager.removeViewImmediate(overlayLayout);
            }
        }
        // Delay before the frame is read: zero normally, 1700 ms on P and later when
        // RomUtils.needsCaptureDelay() is true.
        long milliSecond = 0;
        if (RomUtils.needsCaptureDelay() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            milliSecond = 1700L;
            // In the delayed case a progress dialog that cannot be cancelled appears and is
            // dismissed after 1100 ms, so it is gone 600 ms before the frame is read.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.screenshot_processing));
            progressDialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }, 1100L);
        }
        // The read runs on the main looper, as do the finally step and the share chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Takes the newest frame the reader holds; if none is present, nothing is
                        // written and the finally block reports a cancel.
                        currentImage = ScreenShotActivity.this.imageReader.acquireLatestImage();
                        if (currentImage != null) {
                            Image.Plane[] planes = currentImage.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Rows can be wider than the screen. For example, width 1080,
                            // pixelStride 4 and rowStride 4352 give 32 padding bytes, so the
                            // bitmap is 1080 + 32/4 = 1088 pixels wide. That matches the buffer
                            // layout copyPixelsFromBuffer expects.
                            int rowPadding = rowStride - pixelStride * screenWidth;
                            fullBitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
                                    screenHeight, Bitmap.Config.ARGB_8888);
                            fullBitmap.copyPixelsFromBuffer(buffer);
                            String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            Bitmap targetBitmap;
                            // Full mode crops back to screenWidth, dropping padding columns. Area
                            // mode cuts the stored rectangle, with left and top as its origin and
                            // the absolute side lengths as its size.
                            if (!areaMode) {
                                targetBitmap = Bitmap.createBitmap(fullBitmap, 0, 0,
                                        screenWidth, screenHeight);
                            } else {
                                targetBitmap = Bitmap.createBitmap(fullBitmap, selectLeft, selectTop,
                                        Math.abs(selectLeft - selectRight), Math.abs(selectTop - selectBottom));
                            }
                            // The name has one-second resolution, so two captures in the same
                            // second write to the same file, which FileOutputStream truncates.
                            screenshotFile = new File(saveDirectory + "/screenshot_" + dateStr + ".jpg");
                            if (!screenshotFile.exists()) {
                                screenshotFile.createNewFile();
                            }
                            outputStream = new FileOutputStream(screenshotFile);
                            // JPEG at quality 100; the stream is closed in the finally block.
                            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        Intent stopIntent = new Intent("pro_action_screenshot_cancel");
                        stopIntent.setPackage(getApplicationContext().getPackageName());
                        removeOverlay();
                        sendBroadcast(stopIntent);
                    } finally {
                        if (fullBitmap != null) {
                            fullBitmap.recycle();
                        }
                        if (currentImage != null) {
                            currentImage.close();
                        }
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }
                        ScreenShotActivity.this.imageReader.close();
                        mediaProjection.stop();
                        // A non-null stream means the file was opened; closing it completes the
                        // write before the media scanner is told about the file.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                        Uri.fromFile(screenshotFile)));
                                Toast successToast;
                                if (!shareMode) {
                                    successToast = Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.screenshot_success_notice) + saveDirectory
                                            , Toast.LENGTH_LONG);
                                } else {
                                    successToast = Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.screenshot_success_and_share)
                                            , Toast.LENGTH_SHORT);
                                }
                                successToast.show();
                                Intent successIntent = new Intent("pro_action_screenshot_success");
                                successIntent.setPackage(getApplicationContext().getPackageName());
                                sendBroadcast(successIntent);
                                removeOverlay();
                                // Below N a file Uri is shared directly. From N on, file Uris in
                                // intents are rejected, so a MediaStore row pointing at the saved
                                // path supplies a content Uri. The chooser opens 100 ms later,
                                // then the activity finishes.
                                if (shareMode) {
                                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        uri = Uri.fromFile(screenshotFile);
                                    } else {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.Images.Media.DATA, screenshotFile.getAbsolutePath());
                                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ScreenShotActivity.this.startActivity(Intent.createChooser(shareIntent, "分享"));
                                            finish();
                                        }
                                    }, 100);
                                } else {
                                    finish();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                                Intent stopIntent = new Intent("pro_action_screenshot_cancel");
                                stopIntent.setPackage(getApplicationContext().getPackageName());
                                sendBroadcast(stopIntent);
                                removeOverlay();
                                finish();
                            }
                        } else {
                            Intent stopIntent = new Intent("pro_action_screenshot_cancel");
                            stopIntent.setPackage(getApplicationContext().getPackageName());
                            sendBroadcast(stopIntent);
                            removeOverlay();
                            finish();
                        }
                    }
                }
            }, milliSecond);
        }
    }

    /**
     * Fields rather than locals so that the posted runnable's try block and its finally block
     * share them.
     */
    private Image currentImage;
    private File screenshotFile;
    private Bitmap fullBitmap;
    private FileOutputStream outputStream;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 2048) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // cancels the session.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent("pro_action_screenshot_cancel");
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                removeOverlay();
                finish();
            } else {
                requestProjection();
            }
        }
    }

    /**
     * Leaving the foreground ends the session: cancel is broadcast, the overlay is removed and the
     * activity finishes, so a capture never continues in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = new Intent("pro_action_screenshot_cancel");
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
        removeOverlay();
        finish();
    }
}
