/*
 * Robolectric tests that drive CropActivity only through its views. Each test puts a known 250x150
 * gradient in AppInfo.sharedBitmap, opens the screen, and clicks options or dispatches touches. It
 * then clicks Done and reads the crop back from AppInfo.sharedBitmap, which Done overwrites. Every
 * pixel carries its own coordinates in red and green, so the crop's first pixel shows where the
 * frame started, and the crop's size shows the frame's size.
 */
package com.norreren.backgroundchanger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreren.backgroundchanger.R;

import common.AppInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** A 250x150 picture whose pixel at x, y is rgb(x, y, 0), so a crop tells where it came from. */
    private static final Bitmap PICTURE;

    static {
        // Pixel index i maps to x = i % 250 and y = i / 250; for example, i = 251 gives rgb(1, 1,
        // 0). Both ranges stay within 0 to 255, so no channel wraps.
        int[] pixels = new int[250 * 150];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % 250, i / 250, 0);
        }
        PICTURE = Bitmap.createBitmap(pixels, 250, 150, Bitmap.Config.ARGB_8888);
    }

    private static CropActivity open() {
        // The crop view shows whatever bitmap is in this field at setup, so it is set before the
        // activity is built.
        AppInfo.sharedBitmap = PICTURE;
        return Robolectric.buildActivity(CropActivity.class).setup().get();
    }

    private static Bitmap done(CropActivity activity) {
        activity.findViewById(R.id.buttonDone).performClick();
        // Done hands its crop over later on the main looper, so idling the looper is what makes
        // the new bitmap appear in AppInfo.sharedBitmap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return AppInfo.sharedBitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times of 0 and no meta state give a single pointer at x, y in the view's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The crop's first pixel is the picture's pixel at x, y, and its size is width x height. */
    private static void assertCrop(Bitmap crop, float x, float y, float width, float height) {
        // A tolerance of 1 absorbs rounding of fractional frame edges: a 3:4 frame starts at x
        // 68.75 and is 112.5 wide.
        assertEquals(x, Color.red(crop.getPixel(0, 0)), 1);
        assertEquals(y, Color.green(crop.getPixel(0, 0)), 1);
        assertEquals(width, crop.getWidth(), 1);
        assertEquals(height, crop.getHeight(), 1);
    }

    @Test
    public void ratioOptionHighlightsItselfAloneAndDoneCropsToItsRatio() {
        int[] options = {R.id.lll_free, R.id.lll_Original, R.id.lll_1_1, R.id.lll_3_4, R.id.lll_4_3, R.id.lll_4_6, R.id.lll_6_4, R.id.lll_9_16, R.id.lll_16_9};
        int[] icons = {R.id.ll_free, R.id.ll_Original, R.id.ll_1_1, R.id.ll_3_4, R.id.ll_4_3, R.id.ll_4_6, R.id.ll_6_4, R.id.ll_9_16, R.id.ll_16_9};
        int[] labels = {R.id.tv_free, R.id.tv_Original, R.id.tv_1_1, R.id.tv_3_4, R.id.tv_4_3, R.id.tv_4_6, R.id.tv_6_4, R.id.tv_9_16, R.id.tv_16_9};
        // The frame width and height on the 250x150 picture for each option, centred.
        float[][] frames = {{250, 150}, {250, 150}, {150, 150}, {112.5f, 150}, {200, 150}, {100, 150}, {225, 150}, {84.375f, 150}, {250, 140.625f}};
        // A fresh activity for each option keeps an earlier option's highlight from leaking into
        // the check.
        for (int option = 0; option < options.length; option++) {
            CropActivity activity = open();
            int highlight = activity.getResources().getColor(R.color.crop_op_bg);
            activity.findViewById(options[option]).performClick();
            for (int other = 0; other < options.length; other++) {
                boolean chosen = other == option;
                // Only the chosen icon carries the SRC_ATOP highlight filter and a highlighted
                // label; every other icon has no filter and a white label.
                assertEquals(chosen ? new PorterDuffColorFilter(highlight, PorterDuff.Mode.SRC_ATOP) : null,
                        ((ImageView) activity.findViewById(icons[other])).getColorFilter());
                assertEquals(chosen ? highlight : Color.WHITE, ((TextView) activity.findViewById(labels[other])).getCurrentTextColor());
            }
            // Worked case for 16:9: the full width of 250 limits the frame, so its height is 250 *
            // 9 / 16 = 140.625 and its top is (150 - 140.625) / 2 = 4.6875.
            float width = frames[option][0], height = frames[option][1];
            assertCrop(done(activity), (250 - width) / 2, (150 - height) / 2, width, height);
        }
    }

    @Test
    public void rotateTurnsThePicture() {
        CropActivity activity = open();
        activity.findViewById(R.id.buttonRotateRight).performClick();
        // Turning clockwise makes the picture 150x250, and its top left pixel comes from the old
        // bottom left, at 0, 149. Turning counter-clockwise brings the old top right, at 249, 0,
        // to the top left.
        assertCrop(done(activity), 0, 149, 150, 250);

        activity = open();
        activity.findViewById(R.id.buttonRotateLeft).performClick();
        assertCrop(done(activity), 249, 0, 150, 250);
    }

    @Test
    public void dragsMoveAndResizeTheFrameOnThePicture() {
        CropActivity activity = open();
        activity.findViewById(R.id.lll_1_1).performClick();
        View view = activity.findViewById(R.id.cropImageView);
        float centreX = view.getWidth() / 2f, centreY = view.getHeight() / 2f;
        // The picture is fitted into the view by the smaller of the two ratios and centred, so the
        // view's centre is the picture's point 125, 75, and one picture pixel spans scale view
        // pixels.
        float scale = Math.min(view.getWidth() / 250f, view.getHeight() / 150f);

        // A drag far to the left inside the frame stops it at the picture's left edge.
        touch(view, MotionEvent.ACTION_DOWN, centreX, centreY);
        touch(view, MotionEvent.ACTION_MOVE, centreX - 1000, centreY);
        touch(view, MotionEvent.ACTION_UP, centreX - 1000, centreY);
        // Then its top right corner, dragged to the picture's point 75, 75, halves it, keeping it square.
        touch(view, MotionEvent.ACTION_DOWN, centreX + 25 * scale, centreY - 75 * scale);
        touch(view, MotionEvent.ACTION_MOVE, centreX - 50 * scale, centreY);
        touch(view, MotionEvent.ACTION_UP, centreX - 50 * scale, centreY);
        assertCrop(done(activity), 0, 75, 75, 75);
    }

    @Test
    public void cancelClosesTheCropScreen() {
        CropActivity activity = open();
        activity.findViewById(R.id.buttonCancel).performClick();
        // Cancel only has to finish the activity; no result or next screen is checked.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneHandsTheCropToTheEraseScreenAndCloses() {
        CropActivity activity = open();
        activity.findViewById(R.id.lll_1_1).performClick();
        activity.findViewById(R.id.buttonDone).performClick();
        // The progress dialog is showing before the looper runs, so Done's work is still pending
        // at this point.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A square crop of the 150-high picture is 150 wide.
        assertEquals(150, AppInfo.sharedBitmap.getWidth());
        assertEquals(EraseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After Done, the crop view no longer holds a bitmap.
        assertNull(((com.isseiaoki.simplecropview.CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap());
        assertTrue(activity.isFinishing());
    }
}
