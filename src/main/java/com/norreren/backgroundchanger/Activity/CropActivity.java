/*
 * Lets the user pick a crop shape and rotate the bitmap found in AppInfo.sharedBitmap, then writes
 * the cropped result back to that same static field and opens EraseActivity. onCreate wires the
 * nine option rows and four buttons to onClick, starts in free mode and loads the image only if
 * the crop view holds none. Each option click clears every highlight, tints the chosen icon and
 * label and sets the crop frame's shape. One interstitial ad is loaded at start and reloaded each
 * time one is closed. Done shows that ad only if a load has finished.
 */
package com.norreren.backgroundchanger.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AppInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;
import com.norreren.backgroundchanger.R;

public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * Loaded in onCreate and again after every close. The Done handler shows it only when isLoaded
     * reports a finished load.
     */
    InterstitialAd interstitialAd;
    CropImageView cropImageView;
    FrameLayout imageFrame;

    /**
     * Clickable rows, one per crop choice. Each is registered with this activity and told apart in
     * onClick by its view id.
     */
    private LinearLayout freeOption,
            originalOption,
            option1x1,
            option3x4,
            option4x3,
            option4x6,
            option6x4,
            option9x16,
            option16x9;

    /**
     * Tinted to mark the current choice; resetCropOptionViews removes every tint.
     */
    private ImageView iconFree,
            iconOriginal,
            icon1x1,
            icon3x4,
            icon4x3,
            icon4x6,
            icon6x4,
            icon9x16,
            icon16x9;

    /**
     * Recolored together with the matching icon, so each choice has one icon and one label to
     * update.
     */
    private TextView textFree,
            textOriginal,
            text1x1,
            text3x4,
            text4x3,
            text4x6,
            textRatio6x4,
            textRatio9x16,
            textRatio16x9;

    private ImageView doneButton, cancelButton, rotateLeftButton, rotateRightButton;

    /**
     * Kept as a field because it is shown in onClick and dismissed later inside the delayed Done
     * runnable.
     */
    ProgressDialog progressDialog;

    /**
     * Returns all nine choices to the unselected look so that the caller can highlight just one.
     * Every ratio case in onClick calls this first, which keeps a single option looking active.
     */
    private void resetCropOptionViews() {
        iconFree.setColorFilter(null);
        iconOriginal.setColorFilter(null);
        icon1x1.setColorFilter(null);
        icon3x4.setColorFilter(null);
        icon4x3.setColorFilter(null);
        icon4x6.setColorFilter(null);
        icon6x4.setColorFilter(null);
        icon9x16.setColorFilter(null);
        icon16x9.setColorFilter(null);

        textFree.setTextColor(getResources().getColor(R.color.white));
        textOriginal.setTextColor(getResources().getColor(R.color.white));
        text1x1.setTextColor(getResources().getColor(R.color.white));
        text3x4.setTextColor(getResources().getColor(R.color.white));
        text4x3.setTextColor(getResources().getColor(R.color.white));
        text4x6.setTextColor(getResources().getColor(R.color.white));
        textRatio6x4.setTextColor(getResources().getColor(R.color.white));
        textRatio9x16.setTextColor(getResources().getColor(R.color.white));
        textRatio16x9.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Each call sends a fresh default AdRequest to the one shared interstitial. It is called from
     * onCreate and from onAdClosed.
     */
    final void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        interstitialAd = new InterstitialAd(CropActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            // Only defers to the base listener and starts no retry, so after a failure isLoaded
            // stays false and Done skips the ad.
            @Override
            public final void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
            }

            // Starts another load on the same InterstitialAd instance whenever a shown ad is closed.
            @Override
            public final void onAdClosed() {
                loadAd();
            }
        });

        // Loading starts as soon as the screen is created, which gives the ad the whole crop
        // session to finish before Done checks isLoaded.
        loadAd();

        // Lookups must follow setContentView, because before the layout is set findViewById has
        // nothing to search.
        cropImageView = findViewById(R.id.cropImageView);
        imageFrame = findViewById(R.id.frm_img);

        freeOption = findViewById(R.id.lll_free);
        freeOption.setOnClickListener(this);

        originalOption = findViewById(R.id.lll_Original);
        originalOption.setOnClickListener(this);

        option1x1 = findViewById(R.id.lll_1_1);
        option1x1.setOnClickListener(this);

        option3x4 = findViewById(R.id.lll_3_4);
        option3x4.setOnClickListener(this);

        option4x3 = findViewById(R.id.lll_4_3);
        option4x3.setOnClickListener(this);

        option4x6 = findViewById(R.id.lll_4_6);
        option4x6.setOnClickListener(this);

        option6x4 = findViewById(R.id.lll_6_4);
        option6x4.setOnClickListener(this);

        option9x16 = findViewById(R.id.lll_9_16);
        option9x16.setOnClickListener(this);

        option16x9 = findViewById(R.id.lll_16_9);
        option16x9.setOnClickListener(this);


        // All icons and labels must be assigned before resetCropOptionViews runs below, since it
        // dereferences every one of them.
        iconFree = findViewById(R.id.ll_free);
        iconOriginal = findViewById(R.id.ll_Original);
        icon1x1 = findViewById(R.id.ll_1_1);
        icon3x4 = findViewById(R.id.ll_3_4);
        icon4x3 = findViewById(R.id.ll_4_3);
        icon4x6 = findViewById(R.id.ll_4_6);
        icon6x4 = findViewById(R.id.ll_6_4);
        icon9x16 = findViewById(R.id.ll_9_16);
        icon16x9 = findViewById(R.id.ll_16_9);

        textFree = findViewById(R.id.tv_free);
        textOriginal = findViewById(R.id.tv_Original);
        text1x1 = findViewById(R.id.tv_1_1);
        text3x4 = findViewById(R.id.tv_3_4);
        text4x3 = findViewById(R.id.tv_4_3);
        text4x6 = findViewById(R.id.tv_4_6);
        textRatio6x4 = findViewById(R.id.tv_6_4);
        textRatio9x16 = findViewById(R.id.tv_9_16);
        textRatio16x9 = findViewById(R.id.tv_16_9);

        // Starts in free mode with the free icon tinted using crop_op_text and its label left
        // white. Later selections in onClick tint both the icon and the label with crop_op_bg.
        resetCropOptionViews();
        iconFree.setColorFilter(getResources().getColor(R.color.crop_op_text));
        textFree.setTextColor(getResources().getColor(R.color.white));
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);
        rotateLeftButton = findViewById(R.id.buttonRotateLeft);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = findViewById(R.id.buttonRotateRight);
        rotateRightButton.setOnClickListener(this);

        // The bitmap to crop is read from the static AppInfo.sharedBitmap, so it must be stored
        // there before this activity starts.
        if (cropImageView.getImageBitmap() == null) {
            cropImageView.setImageBitmap(AppInfo.sharedBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Each ratio case follows the same three steps: clear all highlights, tint the clicked
        // icon and label, then set the frame shape on cropImageView.
        switch (v.getId()) {
            case R.id.lll_free:
                resetCropOptionViews();
                iconFree.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                textFree.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;

            case R.id.lll_1_1:
                resetCropOptionViews();
                icon1x1.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                text1x1.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;

            case R.id.lll_Original:
                resetCropOptionViews();
                iconOriginal.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                textOriginal.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // Original maps to FIT_IMAGE, so the crop frame follows the aspect ratio of the
                // loaded image.
                cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;

            case R.id.lll_3_4:
                resetCropOptionViews();
                icon3x4.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                text3x4.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;

            case R.id.lll_4_3:
                resetCropOptionViews();
                icon4x3.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                text4x3.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.lll_4_6:
                resetCropOptionViews();
                icon4x6.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                text4x6.setTextColor(getResources().getColor(R.color.crop_op_bg));
                // 4:6 and 6:4 have no built-in CropMode, so they use setCustomRatio(width,
                // height). Here 4 by 6 gives a portrait frame two thirds as wide as it is tall.
                cropImageView.setCustomRatio(4, 6);
                break;
            case R.id.lll_6_4:
                resetCropOptionViews();
                icon6x4.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                textRatio6x4.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCustomRatio(6, 4);
                break;
            case R.id.lll_9_16:
                resetCropOptionViews();
                icon9x16.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                textRatio9x16.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;

            case R.id.lll_16_9:
                resetCropOptionViews();
                icon16x9.setColorFilter(getResources().getColor(R.color.crop_op_bg));
                textRatio16x9.setTextColor(getResources().getColor(R.color.crop_op_bg));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            case R.id.buttonCancel:
                // Cancel finishes without touching AppInfo.sharedBitmap and without calling
                // setResult.
                finish();
                break;

            case R.id.buttonDone:
                // The dialog is shown first and the crop work is posted 100 ms later on the main
                // thread, which gives the dialog a chance to be drawn before getCroppedBitmap
                // runs.
                progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The cropped bitmap replaces the shared one before EraseActivity is
                        // started, because that activity reads AppInfo.sharedBitmap as its input.
                        AppInfo.sharedBitmap = cropImageView.getCroppedBitmap();
                        startActivity(new Intent(CropActivity.this, EraseActivity.class));
                        cropImageView.setImageBitmap(null);
                        progressDialog.dismiss();
                        // Reports RESULT_OK to a caller that started this screen for a result.
                        // Cancel leaves the default canceled result.
                        setResult(RESULT_OK);
                        finish();

                        // Show the interstitial once it has finished loading
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                }, 100);
                break;

            case R.id.buttonRotateLeft:
                // Each press turns the shown image another quarter turn, negative ninety degrees
                // here and positive ninety for the right button.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;

            case R.id.buttonRotateRight:
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;

        }
    }

}
