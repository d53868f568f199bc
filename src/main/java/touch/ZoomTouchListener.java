package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * The zoom tool: one finger drags the view it is set on, two fingers pinch-scale it. It takes the
 * touches, so nothing under it is edited. The point first touched stays under the finger, and the
 * fingers' first distance under the fingers.
 */
public class ZoomTouchListener implements View.OnTouchListener {

    private float startX, startY, startSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                startX = event.getX(remaining);
                startY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float scale = view.getScaleX() * span(event) / startSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else {
                    view.setTranslationX(view.getTranslationX() + (event.getX() - startX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - startY) * view.getScaleY());
                }
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
