/*
 * Robolectric tests for the picker round trip in MainActivity. The first captures the GET_CONTENT
 * request and serves a 30x20 PNG under a content URI through the shadow ContentResolver. It then
 * returns RESULT_OK and checks that the decoded bitmap lands in AppInfo.sharedBitmap and is shown
 * by CropActivity. The second returns a cancel and checks that the app finishes with nothing else
 * started.
 */
package com.norreren.backgroundchanger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.CropImageView;
import com.norreren.backgroundchanger.R;

import common.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPictureOpensTheCropScreenShowingIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes give BitmapFactory.decodeStream a decodable image, so the size checks
        // test the decode itself.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://pictures/1");
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult calls onActivityResult with the same request the picker was started with.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals(30, AppInfo.sharedBitmap.getWidth());
        assertEquals(20, AppInfo.sharedBitmap.getHeight());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, next).setup().get();
        // assertSame shows the crop screen holds the very bitmap MainActivity decoded, not a copy.
        assertSame(AppInfo.sharedBitmap, ((CropImageView) crop.findViewById(R.id.cropImageView)).getImageBitmap());
    }

    @Test
    public void cancelledPickClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null data intent is fine here, because MainActivity reads data only on RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // No CropActivity is started after a cancelled pick.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
