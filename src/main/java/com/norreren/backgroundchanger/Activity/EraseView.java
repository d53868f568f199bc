package com.norreren.backgroundchanger.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The erase screen's picture, drawn at its own size from the top left. While touch is on, a stroke
 * makes the pixels under a round brush transparent (mode 1) or paints baseBitmap's pixels back
 * (mode 4); the brush works offset pixels above the finger. Mode 0 edits nothing, and mode 5 is
 * the overlay that shows EraseActivity.originalBitmap faded under the picture.
 */
public class EraseView extends ImageView {

    /** One stroke of the brush: its path, and a paint that erases or restores at its radius. */
    public final class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int mode, int radius) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(radius * 2);
            if (mode == 1) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setShader(new BitmapShader(baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }
    }

    /** The first bitmap given: Undo and Redo start from it. */
    public Bitmap baseBitmap;
    public final List<Stroke> history = new ArrayList<>();
    /** The last stroke applied, -1 when none. */
    public int currentIndex = -1;
    private Canvas canvas;
    private Stroke stroke;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float brushX, brushY;
    private int mode, offset, radius, threshold;
    private boolean touchEnabled;

    public EraseView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.RED);
    }

    /** Shows and edits a mutable copy of the bitmap. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (baseBitmap == null) {
            baseBitmap = bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(copy);
        super.setImageBitmap(copy);
    }

    /**
     * Mode 5 shows the original picture faded, scaled to the picture of the view above it so that
     * it lies exactly under it.
     */
    public void setMODE(int mode) {
        this.mode = mode;
        if (mode == 5) {
            ViewGroup parent = (ViewGroup) getParent();
            Bitmap above = ((EraseView) parent.getChildAt(parent.indexOfChild(this) + 1)).baseBitmap;
            super.setImageBitmap(Bitmap.createScaledBitmap(EraseActivity.originalBitmap, above.getWidth(), above.getHeight(), false));
            setImageAlpha(100);
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Draws strokes 0 to currentIndex again on the current bitmap. */
    public void redrawHistory() {
        for (int i = 0; i <= currentIndex; i++) {
            canvas.drawPath(history.get(i).path, history.get(i).paint);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || (mode != 1 && mode != 4)) {
            return false;
        }
        brushX = event.getX();
        brushY = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                history.subList(currentIndex + 1, history.size()).clear();
                stroke = new Stroke(mode, radius);
                history.add(stroke);
                currentIndex = history.size() - 1;
                stroke.path.moveTo(brushX, brushY);
                // fall through: a touch alone erases a dot
            case MotionEvent.ACTION_MOVE:
                stroke.path.lineTo(brushX, brushY);
                canvas.drawPath(stroke.path, stroke.paint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stroke != null) {
            canvas.drawCircle(brushX, brushY, radius, brushPaint);
        }
    }
}
