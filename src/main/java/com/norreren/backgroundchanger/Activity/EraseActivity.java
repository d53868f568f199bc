/*
 * Shows the bitmap left in AppInfo.sharedBitmap inside an EraseView and lets the user switch
 * between erase tools, undo and redo, and save. Setup waits for mainLayout to be measured, then
 * scales the bitmap to fit it with its aspect ratio kept and builds two EraseView layers. Tool
 * buttons set the mode and touch flag on eraseView. Seek bars feed it offset, radius and
 * threshold. Undo and redo move eraseView.currentIndex through its history on the UI thread while
 * a dialog is shown. Save draws the whole mainLayout into the public static erasedBitmap and opens
 * ImageEditActivity.
 */
package com.norreren.backgroundchanger.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import common.AppInfo;
import touch.ZoomTouchListener;

import com.norreren.backgroundchanger.R;

public class EraseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set from AppInfo.sharedBitmap in InitBitmapTask at its original, unscaled size.
     */
    public static Bitmap originalBitmap;
    /**
     * Filled on save with a snapshot of mainLayout at its on-screen pixel size.
     */
    public static Bitmap erasedBitmap;
    private TextView restoreLabel;
    private TextView zoomLabel;
    private TextView manualLabel;
    private ImageView restoreIcon, zoomIcon, manualIcon;
    public LinearLayout manualButton;
    private RelativeLayout mainLayout;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    FrameLayout mainFrame;
    private FrameLayout bottomLayer;
    private LinearLayout offsetLayout, thresholdLayout;
    private SeekBar radiusSeekBar, offsetSeekBar, thresholdSeekBar, offsetSeekBar2;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView backButton;
    /**
     * eraseView is the layer being edited. overlayView is added beneath it with mode 5 and touch
     * off, and it is made visible only by the restore tool.
     */
    private EraseView eraseView, overlayView;
    private ImageView saveButton;

    /**
     * Posted to mainLayout so it runs after layout, when getWidth and getHeight return measured
     * sizes instead of 0. It also creates eraseView and overlayView, so the click and seek bar
     * handlers that dereference them depend on this task having run.
     */
    final class InitBitmapTask implements Runnable {
        @Override
        public final void run() {
            originalBitmap = AppInfo.sharedBitmap;

            eraseView = new EraseView(EraseActivity.this);
            overlayView = new EraseView(EraseActivity.this);

            int wrapWidth = mainLayout.getWidth();
            int wrapHeight = mainLayout.getHeight();

            float wd = originalBitmap.getWidth();
            float he = originalBitmap.getHeight();
            float wr = wrapWidth;
            float hr = wrapHeight;

            Log.i("testings", wr + "  " + hr + "  and  " + wd + "  " + he);


            // rat1 is width per height and rat2 is height per width of the source bitmap.
            float rat1 = wd / he;
            float rat2 = he / wd;

            // Fit the bitmap into the container while keeping its aspect ratio
            if (wd > wr) {
                // For a bitmap wider than the container, the code first tries filling the width.
                // For example, 2000x1000 into 1000x1500 gives a height of 500, which fits, so the
                // result is 1000x500.
                float temp = rat2 * wr;
                Log.i("testings", "if (wd > wr) " + wr + "  " + temp);

                // If filling the width makes the image too tall, it fills the height instead. For
                // example, 2000x4000 in 1000x1500 gives a temp of 2000, which exceeds 1500, so the
                // width becomes 0.5 × 1500 = 750 and the result is 750x1500.
                if (temp > hr) {
                    temp = rat1 * hr;
                    wr = temp;

                    Log.i("testings", "  if (he > hr) " + wr + "  " + hr);

                } else {
                    hr = temp;

                    Log.i("testings", " in else " + wr + "  " + hr);

                }

            } else if (he > hr) {
                // For a bitmap that is only too tall, it fills the height. For example, 600x3000
                // in 1000x1500 has a rat1 of 0.2, so the width becomes 300 and the result is
                // 300x1500.
                float temp = rat1 * hr;

                Log.i("testings", "  if (he > hr) " + temp + "  " + hr);

                if (temp > wr) {

                    temp = rat2 * wr;
                    hr = temp;

                } else {
                    wr = temp;

                    Log.i("testings", " in else " + temp + "  " + hr);

                }

            } else {
                // A bitmap that fits in both directions is scaled up, not left at its own size. An
                // 800x600 bitmap in 1000x1500 becomes 1000x750 by filling the width. A 400x800
                // bitmap has rat2 of 2, which is above the container's 1.5, so it fills the height
                // and becomes 750x1500.
                if (rat1 > wr / hr) {
                    hr = wr * rat2;
                    Log.i("testings", " if (rat1 > wr / hr) ");

                } else if (rat2 > hr / wr) {
                    wr = hr * rat1;
                    Log.i("testings", " if (rat2 > hr / wr) ");

                } else {
                    hr = wr * rat2;
                    Log.i("testings", " in else ");

                }
            }

            // The casts drop any fraction, so 749.9 becomes 749. The false flag skips filtering
            // during scaling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) wr, (int) hr, false);
            eraseView.setImageBitmap(scaledBitmap);

            // Mode 0 with touch off is the same idle state that zoom and save use, so touches do
            // not edit until a tool is picked.
            eraseView.setTouchEnabled(false);
            eraseView.setMODE(0);
            eraseView.invalidate();

            // The listeners are already registered by onCreate, so each change fires its callback.
            // That gives an offset of 500 − 300 = 200, a radius of 18 + 10 = 28 and a threshold of
            // 20 + 10 = 30.
            offsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(18);
            thresholdSeekBar.setProgress(20);

            RelativeLayout parentRel = findViewById(R.id.main_rel_parent);
            // Replaces parentRel's layout params with a fixed width and height equal to its
            // current measured size.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentRel.getWidth(), parentRel.getHeight());
            // Old children are removed and any scale is reset before the layers are added. Adding
            // overlayView first makes eraseView draw on top of it.
            mainLayout.removeAllViews();
            mainLayout.setScaleX(1.0f);
            mainLayout.setScaleY(1.0f);
            mainLayout.addView(overlayView);
            mainLayout.addView(eraseView);
            parentRel.setLayoutParams(layoutParams);


            overlayView.setMODE(5);
            overlayView.setTouchEnabled(false);

            eraseView.invalidate();
            // The overlay stays hidden until the restore tool shows it.
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps bar progress to offset by subtracting 300, so progress 500 gives 200. The restore and
     * manual tools do the reverse by setting progress to offset + 300, which keeps the bar in step
     * with the current value.
     */
    final class OffsetListener implements SeekBar.OnSeekBarChangeListener {
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        public final void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            eraseView.setOffset(progress - 300);
            eraseView.invalidate();
        }
    }

    /**
     * Radius is progress + 10, so it never drops below 10 even at progress 0.
     */
    final class RadiusListener implements SeekBar.OnSeekBarChangeListener {
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setRadius(progress + 10);
            eraseView.invalidate();
        }
    }

    /**
     * Threshold is progress + 10. Unlike the other listeners, it does not call invalidate.
     */
    final class ThresholdListener implements SeekBar.OnSeekBarChangeListener {
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setThreshold(seekBar.getProgress() + 10);
        }
    }

    @Override
    public void onClick(View v) {
        // Built on every click but started only by the restore and manual tools. It slides
        // bottomLayer up 200 px into place, and fillAfter keeps it at the end position.
        Animation animation = new TranslateAnimation(0, 0, 200, 0);
        switch (v.getId()) {
            case R.id.iv_Back:
                resetToolColors();
                hideOffsetLayouts();
                overlayView.setVisibility(View.GONE);
                finish();
                return;
            case R.id.iv_save_erase:
                // Hiding the overlay before drawing keeps it out of the snapshot, because a GONE
                // child is not drawn. The ARGB_8888 config keeps alpha, so transparent pixels stay
                // transparent in erasedBitmap. This activity is not finished, so going back from
                // ImageEditActivity returns here.
                overlayView.setVisibility(View.GONE);

                eraseView.setTouchEnabled(false);
                eraseView.setMODE(0);
                eraseView.invalidate();

                erasedBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                mainLayout.draw(new Canvas(erasedBitmap));

                startActivity(new Intent(this, ImageEditActivity.class));

                return;
            case R.id.iv_Zoom:
                resetToolColors();
                hideOffsetLayouts();
                zoomIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                zoomLabel.setTextColor(getResources().getColor(R.color.custom_main));
                overlayView.setVisibility(View.GONE);

                // Zoom turns off editing touches on eraseView and gives mainLayout a
                // ZoomTouchListener. The restore and manual tools set that listener back to null,
                // so only zoom mode handles gestures on the layout.
                eraseView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new ZoomTouchListener());

                eraseView.setMODE(0);
                eraseView.invalidate();
                return;
            case R.id.iv_Restore:
                resetToolColors();
                hideOffsetLayouts();
                restoreIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                restoreLabel.setTextColor(getResources().getColor(R.color.custom_main));
                overlayView.setVisibility(View.VISIBLE);
                // Setting progress to offset + 300 fires OffsetListener, which writes the same
                // offset back, so the bar shows the current value without changing it.
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                offsetLayout.setVisibility(View.VISIBLE);

                animation.setDuration(500);
                animation.setFillAfter(true);
                bottomLayer.startAnimation(animation);


                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                // Restore uses mode 4 with the overlay visible. Manual uses mode 1 with the
                // overlay hidden. Both enable touch on eraseView.
                eraseView.setMODE(4);
                eraseView.invalidate();
                return;
            case R.id.iv_Manual:
                resetToolColors();
                hideOffsetLayouts();
                manualIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                manualLabel.setTextColor(getResources().getColor(R.color.custom_main));
                overlayView.setVisibility(View.GONE);
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);

                eraseView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);

                eraseView.setMODE(1);
                eraseView.invalidate();

                offsetLayout.setVisibility(View.VISIBLE);

                animation.setDuration(500);
                animation.setFillAfter(true);
                bottomLayer.startAnimation(animation);

                return;
            case R.id.iv_Undo:
                // The dialog cannot be canceled. A worker thread posts UndoStep to the UI thread,
                // sleeps 500 ms and then dismisses the dialog, so the dialog stays up for about
                // half a second.
                final ProgressDialog ringProgressDialog2 = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                ringProgressDialog2.setCancelable(false);

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            runOnUiThread(new UndoStep());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog2.dismiss();
                    }

                    final class UndoStep implements Runnable {
                        public final void run() {
                            // The image is reset to baseBitmap first, even when currentIndex is
                            // already below 0. After that, currentIndex is lowered by one and
                            // redrawHistory is called.
                            eraseView.setImageBitmap(eraseView.baseBitmap);
                            Log.i("testings", "Performing UNDO Curindx " + eraseView.currentIndex + "  " + eraseView.history.size());
                            if (eraseView.currentIndex >= 0) {
                                eraseView.currentIndex--;
                                eraseView.redrawHistory();
                                Log.i("testings", " Curindx " + eraseView.currentIndex + "  " + eraseView.history.size());

                            }
                        }
                    }
                }).start();


                return;
            case R.id.iv_Redo:
                final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            runOnUiThread(new RedoStep());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog.dismiss();
                    }

                    final class RedoStep implements Runnable {
                        public final void run() {
                            Log.i("testings", (eraseView.currentIndex + 1 >= eraseView.history.size()) + " Curindx " + eraseView.currentIndex + " " + eraseView.history.size());

                            // Redo acts only if an entry exists past currentIndex. With 3 entries
                            // and index 1, 2 < 3, so the index becomes 2. At index 2, 3 < 3 is
                            // false and nothing changes.
                            if (eraseView.currentIndex + 1 < eraseView.history.size()) {
                                eraseView.setImageBitmap(eraseView.baseBitmap);
                                eraseView.currentIndex++;
                                eraseView.redrawHistory();
                            }
                        }
                    }
                }).start();

                return;
            default:
                return;
        }
    }

    /**
     * Returns the three tool icons and labels to white. Each tool case calls this first and then
     * highlights its own pair with custom_main.
     */
    private void resetToolColors() {
        manualIcon.setColorFilter(getResources().getColor(R.color.white));
        manualLabel.setTextColor(getResources().getColor(R.color.white));
        restoreIcon.setColorFilter(getResources().getColor(R.color.white));
        restoreLabel.setTextColor(getResources().getColor(R.color.white));
        zoomIcon.setColorFilter(getResources().getColor(R.color.white));
        zoomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);

        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.iv_save_erase);
        saveButton.setOnClickListener(this);
        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);

        mainFrame = findViewById(R.id.main_frm);
        offsetLayout = findViewById(R.id.lay_offset_seek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        offsetSeekBar = findViewById(R.id.offset_seekbar);

        thresholdLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        offsetSeekBar2 = findViewById(R.id.offset_seekbar1);

        // One listener instance serves both offset bars, so either bar sets eraseView's offset
        // through the same progress − 300 mapping.
        OffsetListener offsetListener = new OffsetListener();
        offsetSeekBar2.setOnSeekBarChangeListener(offsetListener);
        offsetSeekBar.setOnSeekBarChangeListener(offsetListener);

        mainLayout = findViewById(R.id.main_rel);

        // Posting defers InitBitmapTask until after this method returns, so the seek bar listeners
        // registered below are attached before it sets their initial progress.
        mainLayout.post(new InitBitmapTask());


        radiusSeekBar.setOnSeekBarChangeListener(new RadiusListener());
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdListener());

        restoreIcon = findViewById(R.id.image_restore);
        restoreLabel = findViewById(R.id.ttrestore);
        zoomIcon = findViewById(R.id.image_zoom);
        zoomLabel = findViewById(R.id.ttzoom);
        manualIcon = findViewById(R.id.image_manual);
        manualLabel = findViewById(R.id.tt_manual);
        bottomLayer = findViewById(R.id.bootmlayer);

        // All tools start unhighlighted, matching the idle mode 0 that InitBitmapTask sets.
        resetToolColors();
    }

    /**
     * Hides both seek bar panels. The restore and manual tools then show offsetLayout again.
     */
    private void hideOffsetLayouts() {
        offsetLayout.setVisibility(View.GONE);
        thresholdLayout.setVisibility(View.GONE);
    }
}
