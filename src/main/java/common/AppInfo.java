package common;

import android.graphics.Bitmap;

/**
 * Hands the picture from screen to screen: the picked photo to CropActivity, and the crop to
 * EraseActivity.
 */
public class AppInfo {
    public static Bitmap sharedBitmap;
}
