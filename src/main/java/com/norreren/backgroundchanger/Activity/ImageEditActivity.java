/*
 * Shows EraseActivity.erasedBitmap in one ImageView built in code. The static field is read once,
 * in onCreate, so it has to hold the cut-out before this screen starts.
 */
package com.norreren.backgroundchanger.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the cut-out that EraseActivity's Save left in EraseActivity.erasedBitmap.
 */
public class ImageEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(EraseActivity.erasedBitmap);
        setContentView(imageView);
    }
}
