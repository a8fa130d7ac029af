/*
 * Reads a QR code from a picture and acts on it. onCreate decodes an image URI passed as the
 * intent's data straight away, and the button opens a picker whose result comes back through
 * onActivityResult. Both paths call decode, which reads the code in a background task and passes
 * the text to onDecoded once the task is done. A text with a non-empty ssid query parameter opens
 * the receive screen and closes this one; any other text is shown.
 */
package com.syrimex.market.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareReceiveActivity;
import com.syrimex.market.log.PageName;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the camera QR scanner (a camera is a device and is not rebuilt here): it reads a
 * QR code from a picture instead, either the image URI given as the intent's data or one the user
 * chooses. A code that AnyShareQrcodeActivity shows ("...?ssid=<hotspot>") opens
 * AnyShareReceiveActivity with extra "capture_ssid"; any other code is shown as text.
 */
@PageName("Capture")
public class CaptureActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Tags the picker's request so that onActivityResult ignores other results.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 401;

    private TextView resultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle(R.string.title_capture);
        resultView = (TextView) findViewById(R.id.text_capture_result);
        findViewById(R.id.button_capture_choose).setOnClickListener(this);

        Uri imageUri = getIntent() != null ? getIntent().getData() : null;
        if (imageUri != null) {
            decode(imageUri);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Checked first because startActivityForResult throws when no app can handle the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else {
            resultView.setText(R.string.text_capture_noPicker);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves the screen as it was.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        }
    }

    private void decode(final Uri imageUri) {
        // Shown at once; onDecoded replaces it.
        resultView.setText(R.string.text_capture_decoding);
        new SelroVanAsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground() {
                return decodeQrCode(imageUri);
            }

            @Override
            public void onPostExecute(String text) {
                // The task may finish after the screen is gone, and its result is dropped in that
                // case.
                if (!isDestroyed()) {
                    onDecoded(text);
                }
            }
        }.execute();
    }

    private void onDecoded(String text) {
        if (text == null) {
            resultView.setText(R.string.text_capture_notFound);
            return;
        }
        Uri uri = Uri.parse(text);
        String ssid = uri.isHierarchical() ? uri.getQueryParameter("ssid") : null;
        // An empty value, as in ?ssid=, counts as none, and the text is shown instead.
        if (!TextUtils.isEmpty(ssid)) {
            Intent intent = new Intent(this, AnyShareReceiveActivity.class);
            intent.putExtra("capture_ssid", ssid);
            startActivity(intent);
            // Finished so that Back from the receive screen does not return here.
            finish();
        } else {
            resultView.setText(text);
        }
    }

    /**
     * The text of the QR code in the picture, or null when the picture can't be read or holds none.
     */
    private String decodeQrCode(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; that stream is used up, so a second one is
            // opened for the pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(imageUri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // Large photos are scaled down to about 1024 pixels a side; a code stays readable.
            options.inSampleSize = 1;
            // Doubles as long as halving again would still leave a longest side of 1024 or more: a
            // 4000×3000 photo gets 2 and decodes to 2000×1500, and anything under 2048 keeps 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(imageUri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The ARGB pixels become luminance, and HybridBinarizer turns them into black and
            // white by local thresholds before the reader searches for the code.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER spends more time for a better chance of finding the code; the character
            // set decides how byte-mode text is read.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Its pixels have already been copied into the array, so the bitmap's memory is
            // released on every path.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public final void scrollToTop() {
    }
}
