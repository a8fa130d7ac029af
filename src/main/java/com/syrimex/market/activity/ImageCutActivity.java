/*
 * Lets the user crop one image at a fixed aspect ratio and saves the crop as one or two JPEG
 * files, returning their paths to the caller. newIntent packs the source path, a required main
 * CompressConfig and an optional vice CompressConfig. isValidIntent decodes a downsampled bitmap
 * and checks the configs, initViews wires the confirm button, and initData gives the bitmap to the
 * crop view. On confirm the crop is compressed with each config, written to files from AppDirs and
 * returned with RESULT_OK; any failure only logs and leaves the screen open.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.syrimex.market.AppDirs;
import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.feature.image.CompressConfig;
import com.syrimex.market.log.PageName;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.ToastUtils;

import java.io.File;

/**
 * 截图界面
 */
@PageName(value = "PictureCut")
public class ImageCutActivity extends TemplateActivity {
    private static final String PARAM_OPTIONAL_STRING_IMAGE_PATH = "PARAM_OPTIONAL_STRING_IMAGE_PATH";
    private static final String PARAM_REQUIRED_PARCELABLE_MAIN_IMAGE_CUT_OPTIONS = "PARAM_REQUIRED_PARCELABLE_MAIN_IMAGE_CUT_OPTIONS";
    private static final String PARAM_OPTIONAL_PARCELABLE_VICE_IMAGE_CUT_OPTIONS = "PARAM_OPTIONAL_PARCELABLE_VICE_IMAGE_CUT_OPTIONS";

    /**
     * Public so that callers can read the paths from the result Intent.
     */
    public static final String RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH = "RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH";
    public static final String RETURN_OPTIONAL_STRING_VICE_IMAGE_PATH = "RETURN_OPTIONAL_STRING_VICE_IMAGE_PATH";

    private static final String TAG = "MarketLog";

    private CompressConfig mainOptions;
    private CompressConfig viceOptions;
    private CropImageView cropView;

    /**
     * Decoded in isValidIntent, shown in the crop view and recycled in onDestroy.
     */
    private Bitmap sourceBitmap;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_image_cut;
    }

    public static Intent newIntent(Context context, String imagePath, CompressConfig mainOptions, CompressConfig viceOptions) {
        Intent intent = new Intent(context, ImageCutActivity.class);
        intent.putExtra(PARAM_OPTIONAL_STRING_IMAGE_PATH, imagePath);
        intent.putExtra(PARAM_REQUIRED_PARCELABLE_MAIN_IMAGE_CUT_OPTIONS, mainOptions);
        intent.putExtra(PARAM_OPTIONAL_PARCELABLE_VICE_IMAGE_CUT_OPTIONS, viceOptions);
        return intent;
    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // The main options are required and isValidIntent fails without them; the vice options may
        // be null.
        mainOptions = intent.getParcelableExtra(PARAM_REQUIRED_PARCELABLE_MAIN_IMAGE_CUT_OPTIONS);
        viceOptions = intent.getParcelableExtra(PARAM_OPTIONAL_PARCELABLE_VICE_IMAGE_CUT_OPTIONS);

        String sourceImagePath = intent.getStringExtra(PARAM_OPTIONAL_STRING_IMAGE_PATH);
        if (!TextUtils.isEmpty(sourceImagePath)) {
            // Two-pass decode: the first pass reads only the dimensions, the second decodes pixels
            // at a sample size chosen from them.
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceImagePath, options);

            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the bitmap's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // A 1080x1920 screen gives 2112; a 4000x3000 image then gets ceil(4000/2112) = 2, so
            // about half size on each side. Images within 2112 get 1. An unreadable file reports
            // -1 dimensions, giving ceil(-1/2112) = 0, which max raises to 1.
            float scaledSize = (float) Math.max(metrics.widthPixels, metrics.heightPixels) * 1.1f;
            options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(options.outWidth, options.outHeight) / scaledSize));
            try {
                sourceBitmap = BitmapFactory.decodeFile(sourceImagePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing path, a failed decode or a recycled bitmap shows a toast and sets
        // RESULT_CANCELED before false is returned.
        boolean sourceImageValid = sourceBitmap != null && !sourceBitmap.isRecycled();
        if (!sourceImageValid) {
            ToastUtils.show(getBaseContext(), R.string.tips_img_null);
            setResult(RESULT_CANCELED);
        }

        // The vice config must have the same aspect ratio as the main one, because both files are
        // made from the single crop.
        return sourceImageValid
                && mainOptions != null
                && (viceOptions == null || viceOptions.aspectRatio == mainOptions.aspectRatio);
    }

    @Override
    public final void initViews() {
        cropView = (CropImageView) findViewById(R.id.crop_imageCutActivity);
        findViewById(R.id.button_imageCutActivity_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A null or recycled crop is only logged, and the user stays on the screen.
                Bitmap croppedBitmap = cropView.getCroppedImage();
                if (croppedBitmap == null || croppedBitmap.isRecycled()) {
                    Log.e(TAG, "ImageCutActivity. croppedBitmap is null or recycled");
                    return;
                }

                byte[] mainBytes = mainOptions.compressToJpeg(croppedBitmap);
                if (mainBytes == null) {
                    Log.e(TAG, "ImageCutActivity. process main bitmap failed");
                    croppedBitmap.recycle();
                    return;
                }

                // true requests the main file here and false the vice file. Any old file is
                // deleted and recreated empty before the new bytes are written.
                File mainSaveFile = AppDirs.getCutImageFile(getBaseContext(), true);
                try {
                    mainSaveFile.delete();
                    FileUtil.ensureFileExists(mainSaveFile);
                } catch (Exception e) {
                    Log.e(TAG, "ImageCutActivity. create main save file failed");
                    e.printStackTrace();
                    croppedBitmap.recycle();
                    return;
                }
                if (!FileUtil.writeBytesToFile(mainBytes, mainSaveFile)) {
                    Log.e(TAG, "ImageCutActivity. save main bitmap failed");
                    croppedBitmap.recycle();
                    return;
                }


                // Stays null without vice options, so the result then carries only the main path.
                File viceSaveFile = null;
                if (viceOptions != null) {
                    byte[] viceBytes = viceOptions.compressToJpeg(croppedBitmap);
                    if (viceBytes == null) {
                        Log.e(TAG, "ImageCutActivity. process vice bitmap failed");
                        croppedBitmap.recycle();
                        return;
                    }

                    viceSaveFile = AppDirs.getCutImageFile(getBaseContext(), false);
                    try {
                        viceSaveFile.delete();
                        FileUtil.ensureFileExists(viceSaveFile);
                    } catch (Exception e) {
                        Log.e(TAG, "ImageCutActivity. create vice save file failed");
                        e.printStackTrace();
                        croppedBitmap.recycle();
                        return;
                    }
                    if (!FileUtil.writeBytesToFile(viceBytes, viceSaveFile)) {
                        Log.e(TAG, "ImageCutActivity. save vice bitmap failed");
                        croppedBitmap.recycle();
                        return;
                    }
                }

                // The crop is recycled only after both compressions; every earlier return recycles
                // it too.
                croppedBitmap.recycle();

                Intent resultIntent = new Intent();
                resultIntent.putExtra(RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH, mainSaveFile.getPath());
                if (viceSaveFile != null) {
                    resultIntent.putExtra(RETURN_OPTIONAL_STRING_VICE_IMAGE_PATH, viceSaveFile.getPath());
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void initData() {
        setTitle(R.string.text_selected_title);
        cropView.setImageBitmap(sourceBitmap);
        cropView.setFixedAspectRatio(true);
        // The ratio is passed as an integer pair over 10: 1.5 becomes 15:10 and 1.77 becomes
        // 17:10, so it keeps one decimal place.
        cropView.setAspectRatio((int) (mainOptions.aspectRatio * 10.0F), 10);
        // 0: no guidelines
        cropView.setGuidelines(0);
    }

    @Override
    public void onDestroy() {
        // Frees the decoded source when the screen is destroyed; it is null when decoding failed.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        super.onDestroy();
    }
}
