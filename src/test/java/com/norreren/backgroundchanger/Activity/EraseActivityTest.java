/*
 * Robolectric tests for EraseActivity on a solid blue picture. The EraseView that takes strokes is
 * child 1 of main_rel, and the faded overlay is child 0. Each check reads the alpha or colour of
 * the bitmap that the EraseView displays: 0 marks a pixel a stroke erased, 255 one left alone.
 * Undo and Redo finish on a worker, so step waits for it and then runs the main looper before
 * pixels are read. The picture leaves main_rel at 320x359, and the default brush is offset 200
 * pixels above the finger.
 */
package com.norreren.backgroundchanger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norreren.backgroundchanger.R;

import common.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {

    private static EraseActivity open(int width, int height) {
        AppInfo.sharedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single solid colour means any alpha of 0 came from a stroke, and a restored pixel must
        // equal Color.BLUE exactly.
        AppInfo.sharedBitmap.eraseColor(Color.BLUE);
        return Robolectric.buildActivity(EraseActivity.class).setup().get();
    }

    /** A 320x300 picture: main_rel is 320x359, so it is shown at its own size. */
    private static EraseActivity open() {
        return open(320, 300);
    }

    private static ViewGroup mainRel(EraseActivity activity) {
        return activity.findViewById(R.id.main_rel);
    }

    private static EraseView eraseView(EraseActivity activity) {
        return (EraseView) mainRel(activity).getChildAt(1);
    }

    private static Bitmap shown(ImageView view) {
        // EraseView displays its mutable copy through a BitmapDrawable, so this bitmap reflects
        // every stroke drawn so far.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int alpha(EraseActivity activity, int x, int y) {
        return Color.alpha(shown(eraseView(activity)).getPixel(x, y));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A stroke from x 100 to 150 at y 250. */
    private static void stroke(View view) {
        // The down event alone already draws, because EraseView's down case falls through to the
        // move case.
        touch(view, MotionEvent.ACTION_DOWN, 100, 250);
        touch(view, MotionEvent.ACTION_MOVE, 150, 250);
        touch(view, MotionEvent.ACTION_UP, 150, 250);
    }

    /** Clicks Undo or Redo and waits for their worker, which posts the step and sleeps 500 ms. */
    private static void step(EraseActivity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The 700 ms wait outlasts the worker, and idle() then runs the step it posted; without
        // the idle, the pixels would still show the old state.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingFitsThePictureIntoMainRel() {
        // main_rel is 320x359; each picture with the size that InitBitmapTask gives it.
        int[][] pictures = {
                {1000, 250, 320, 80},  // wider: fitted to the width
                {100, 1000, 35, 359},  // taller: fitted to the height
                {160, 100, 320, 200},  // smaller and wide: scaled up to the width
                {100, 200, 179, 359},  // smaller and tall: scaled up to the height
                {100, 125, 287, 359},  // smaller, taller than main_rel's shape: to the height
        };
        // Each scale is the smaller of 320 / width and 359 / height. For example, 100x125 gives
        // min(3.2, 2.872) = 2.872, so the picture is shown at 287.2x359. The tolerance of 1 covers
        // that fraction.
        for (int[] picture : pictures) {
            EraseActivity activity = open(picture[0], picture[1]);
            assertEquals(320, mainRel(activity).getWidth());
            assertEquals(359, mainRel(activity).getHeight());
            assertEquals(picture[2], shown(eraseView(activity)).getWidth(), 1);
            assertEquals(picture[3], shown(eraseView(activity)).getHeight(), 1);
            assertEquals(200, eraseView(activity).getOffset());
        }
    }

    @Test
    public void manualStrokeErasesUnderTheBrushAboveTheFinger() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Manual).performClick();
        // Manual also shows the offset bar's layer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
        stroke(eraseView(activity));
        // Radius 28 around the line from 100,50 to 150,50; the finger's own pixels stay.
        assertEquals(0, alpha(activity, 100, 50));
        assertEquals(0, alpha(activity, 125, 70));
        assertEquals(255, alpha(activity, 125, 85));
        assertEquals(255, alpha(activity, 100, 250));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() throws InterruptedException {
        EraseActivity activity = open();
        step(activity, R.id.iv_Undo);
        // Undo with no strokes leaves currentIndex at -1 and changes no pixel.
        assertEquals(-1, eraseView(activity).currentIndex);
        assertEquals(255, alpha(activity, 100, 50));

        activity.findViewById(R.id.iv_Manual).performClick();
        stroke(eraseView(activity));
        step(activity, R.id.iv_Undo);
        // Undo redraws from the base picture with the only stroke dropped, so the pixel is opaque
        // again. A second Undo stays at -1.
        assertEquals(255, alpha(activity, 100, 50));
        step(activity, R.id.iv_Undo);
        assertEquals(-1, eraseView(activity).currentIndex);
        step(activity, R.id.iv_Redo);
        assertEquals(0, alpha(activity, 100, 50));
        // A second Redo has no further stroke to apply, so the index stays at 0.
        step(activity, R.id.iv_Redo);
        assertEquals(0, eraseView(activity).currentIndex);
        assertEquals(0, alpha(activity, 100, 50));

        // A new stroke after Undo drops the stroke that Redo would have put back.
        step(activity, R.id.iv_Undo);
        // After Undo, currentIndex is -1, so the new stroke's down event clears history from index
        // 0 and leaves only itself.
        stroke(eraseView(activity));
        assertEquals(1, eraseView(activity).history.size());
    }

    @Test
    public void restoreShowsTheOriginalBehindAndPaintsItBack() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Manual).performClick();
        stroke(eraseView(activity));
        activity.findViewById(R.id.iv_Restore).performClick();
        ImageView overlay = (ImageView) mainRel(activity).getChildAt(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay is scaled to the base picture of the view above it, 320x300.
        assertEquals(320, shown(overlay).getWidth());
        assertEquals(300, shown(overlay).getHeight());

        stroke(eraseView(activity));
        // In restore mode the stroke paints base pixels back, so points the first stroke erased
        // become exactly blue again.
        assertEquals(Color.BLUE, shown(eraseView(activity)).getPixel(100, 50));
        assertEquals(Color.BLUE, shown(eraseView(activity)).getPixel(125, 70));
    }

    @Test
    public void radiusAndOffsetBarsChangeTheBrush() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Manual).performClick();
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);
        stroke(eraseView(activity));
        // Radius 10 at the finger itself.
        assertEquals(0, alpha(activity, 100, 250));
        // The point 125, 258 is 8 from the line, within 10; 125, 265 is 15 away, outside it. The
        // point 100, 50, where the default offset would have erased, stays opaque.
        assertEquals(0, alpha(activity, 125, 258));
        assertEquals(255, alpha(activity, 125, 265));
        assertEquals(255, alpha(activity, 100, 50));
    }

    @Test
    public void zoomDragMovesMainRelAndEditsNothing() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Zoom).performClick();
        // The touches go to main_rel, which the zoom tool takes over, so they never reach the
        // EraseView.
        touch(mainRel(activity), MotionEvent.ACTION_DOWN, 100, 100);
        touch(mainRel(activity), MotionEvent.ACTION_MOVE, 150, 130);
        touch(mainRel(activity), MotionEvent.ACTION_UP, 150, 130);
        // At scale 1, translation grows by the finger's movement: 150 - 100 = 50 and 130 - 100 =
        // 30.
        assertEquals(50, mainRel(activity).getTranslationX(), 0);
        assertEquals(30, mainRel(activity).getTranslationY(), 0);
        assertEquals(255, alpha(activity, 100, 50));
        assertEquals(-1, eraseView(activity).currentIndex);
    }

    @Test
    public void saveFlattensTheCutOutAndShowsIt() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Manual).performClick();
        stroke(eraseView(activity));
        activity.findViewById(R.id.iv_save_erase).performClick();
        // Save flattens main_rel, so the cut-out has main_rel's 320x359 size, not the picture's
        // 320x300.
        assertEquals(320, EraseActivity.erasedBitmap.getWidth());
        assertEquals(359, EraseActivity.erasedBitmap.getHeight());
        assertEquals(0, Color.alpha(EraseActivity.erasedBitmap.getPixel(100, 50)));
        assertEquals(Color.BLUE, EraseActivity.erasedBitmap.getPixel(100, 250));

        // The intent that Save started builds the next screen, which shows that very bitmap object
        // as its only content view.
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertSame(EraseActivity.erasedBitmap, shown((ImageView) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)));
    }

    @Test
    public void backClosesTheEraseScreen() {
        EraseActivity activity = open();
        activity.findViewById(R.id.iv_Back).performClick();
        // Back only has to finish the screen.
        assertTrue(activity.isFinishing());
    }
}
