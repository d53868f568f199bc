package com.norreren.backgroundchanger.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

import common.AppInfo;

/**
 * The launcher: asks the system for a picture, puts it in AppInfo.sharedBitmap and opens
 * CropActivity with it. A cancelled pick closes the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                AppInfo.sharedBitmap = BitmapFactory.decodeStream(in);
                startActivity(new Intent(this, CropActivity.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
