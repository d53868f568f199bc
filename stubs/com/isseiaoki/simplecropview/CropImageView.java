// Stand-in for the crop view of the simplecropview library, which no registry here serves: a small
// working replacement, written from CropActivity's calls, with just the members that it calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame on it. The frame keeps the ratio of the
 * crop mode; a drag inside it moves it and a drag at a corner resizes it, always on the picture.
 */
public class CropImageView extends View {

    public enum CropMode { FREE, SQUARE, FIT_IMAGE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    private static final int MOVE = 4, NONE = -1;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int ratioX, ratioY;
    // The picture and the frame, in view coordinates.
    private final RectF imageRect = new RectF(), frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSize = 24 * getResources().getDisplayMetrics().density;
    // The corner being dragged (0 top left, 1 top right, 2 bottom left, 3 bottom right), MOVE or NONE.
    private int grab = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(touchSize / 12);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutFrame();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        layoutFrame();
    }

    /** Sets a custom crop ratio of x to y (width to height), as setCropMode does for its modes. */
    public void setCustomRatio(int x, int y) {
        cropMode = null;
        ratioX = x;
        ratioY = y;
        layoutFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The picture's own pixels under the frame, at the picture's own resolution. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.round((frame.left - imageRect.left) * scale);
        int top = Math.round((frame.top - imageRect.top) * scale);
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Width over height of the frame, or 0 when any shape goes. */
    private float ratio() {
        if (cropMode == null) {
            return (float) ratioX / ratioY;
        }
        switch (cropMode) {
            case SQUARE: return 1;
            case FIT_IMAGE: return imageRect.width() / imageRect.height();
            case RATIO_3_4: return 3f / 4;
            case RATIO_4_3: return 4f / 3;
            case RATIO_9_16: return 9f / 16;
            case RATIO_16_9: return 16f / 9;
            default: return 0;
        }
    }

    /** Fits the picture into the view and lays the frame on it, as large as fits and centred. */
    private void layoutFrame() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
        imageRect.set(getWidth() / 2f - w, getHeight() / 2f - h, getWidth() / 2f + w, getHeight() / 2f + h);
        float r = ratio();
        if (r != 0) {
            w = Math.min(w, h * r);
            h = w / r;
        }
        frame.set(imageRect.centerX() - w, imageRect.centerY() - h, imageRect.centerX() + w, imageRect.centerY() + h);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grab = frame.contains(x, y) ? MOVE : NONE;
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.abs(x - cornerX(corner)) < touchSize && Math.abs(y - cornerY(corner)) < touchSize) {
                        grab = corner;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (grab == MOVE) {
                    frame.offset(clamp(x - lastX, imageRect.left - frame.left, imageRect.right - frame.right),
                            clamp(y - lastY, imageRect.top - frame.top, imageRect.bottom - frame.bottom));
                } else if (grab != NONE) {
                    resize(x, y);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return bitmap != null;
    }

    private float cornerX(int corner) {
        return corner % 2 == 0 ? frame.left : frame.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? frame.top : frame.bottom;
    }

    private static float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /** Moves the grabbed corner to the finger while the opposite corner stays, keeping the ratio. */
    private void resize(float x, float y) {
        float anchorX = cornerX(3 - grab), anchorY = cornerY(3 - grab);
        float maxW = Math.abs((grab % 2 == 0 ? imageRect.left : imageRect.right) - anchorX);
        float maxH = Math.abs((grab < 2 ? imageRect.top : imageRect.bottom) - anchorY);
        float w = clamp(Math.abs(x - anchorX), touchSize, maxW), h = clamp(Math.abs(y - anchorY), touchSize, maxH);
        float r = ratio();
        if (r != 0) {
            h = Math.min(w / r, maxH);
            w = h * r;
        }
        float left = grab % 2 == 0 ? anchorX - w : anchorX, top = grab < 2 ? anchorY - h : anchorY;
        frame.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.save();
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        canvas.drawColor(0xAA000000);
        canvas.restore();
        canvas.drawRect(frame, paint);
    }
}
