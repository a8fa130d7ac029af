/*
 * Plays the image-picking flow one screen at a time. Robolectric only records activities started
 * for a result, so each test builds the next activity from the recorded intent and hands results
 * back with receiveResult. The main test logs Alice in through AccountLoginRequest and serves the
 * device's pictures through MediaIndex. For three picture shapes it then goes from the set's
 * header through the album picker, its folder detail and the crop page. It checks what the crop
 * page shows, what Confirm cuts and that the new cover reaches the header. The other test opens
 * the preview on two attached pictures and checks the position Delete hands back.
 */
package com.syrimex.market.feature.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.activity.ImageCutActivity;
import com.syrimex.market.activity.ImagePickerActivity;
import com.syrimex.market.activity.ImagePickerFolderDetailActivity;
import com.syrimex.market.activity.ImagePickerPreviewActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Picking an image from the device's storage, cropping it, and the paths handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureImagePickerTest {
    private final ProgramStart program = new ProgramStart(false);

    /** The emulated device's media index: one row per image file in the folder of {@link #image}. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Must be set, with its folder already existing, before any query.
         */
        public static File image;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
            for (File picture : image.getParentFile().listFiles()) {
                cursor.addRow(new Object[]{cursor.getCount() + 1, image.getParentFile().getName(), picture.getPath()});
            }
            return cursor;
        }

        /**
         * Only reads are served; insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /** Whether the pixel is the colour (hue) of red, green, blue or yellow, as dominant channels tell it. */
    private static boolean hasHueOf(int pixel, int color) {
        // A channel counts as present above 100, and presence must match whether the colour has
        // that channel: yellow (255, 255, 0) matches a pixel (230, 220, 30) but not (230, 30, 30),
        // whose green is missing.
        return ((Color.red(pixel) > 100) == (Color.red(color) > 0)) && ((Color.green(pixel) > 100) == (Color.green(color) > 0))
                && ((Color.blue(pixel) > 100) == (Color.blue(color) > 0));
    }

    @Test
    public void pickedPicturesShowWholeCropWhatTheFrameCoversAndBecomeTheSetsCover() throws Exception {
        program.serve();
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // commit2 fills reply, and its parsed account is stored as the login, so the set below
        // opens as Alice's.
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        MediaIndex.image = new File(dir, "photo.png");
        // The picker's media queries now reach MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        // Alice's own set; its header picture opens the cover chooser.
        Activity set = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1"),
                RuntimeEnvironment.getApplication(), AppSetDetailActivity.class), 1, () -> program.current().findViewById(R.id.iv_appset_collect_detail_head_img) != null);
        ImageView header = set.findViewById(R.id.iv_appset_collect_detail_head_img);

        // A wide, a 4:3 and a tall picture, each of four coloured quarters.
        for (int[] size : new int[][]{{640, 360}, {400, 300}, {360, 640}}) {
            Bitmap photo = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            int[] quarters = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
            for (int i = 0; i < 4; i++) {
                Paint paint = new Paint();
                paint.setColor(quarters[i]);
                // Quarter i spans column i % 2 and row i / 2: red top left, green top right, blue
                // bottom left, yellow bottom right; for 640x360, yellow covers x 320 to 640 and y
                // 180 to 360.
                canvas.drawRect(i % 2 * size[0] / 2, i / 2 * size[1] / 2, (i % 2 + 1) * size[0] / 2, (i / 2 + 1) * size[1] / 2, paint);
            }
            // Each shape overwrites the same photo.png, so the folder always holds one picture.
            FileOutputStream out = new FileOutputStream(MediaIndex.image);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            ScreenViews.tap(set, header);
            ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialogContent_list);
            assertEquals(set.getString(R.string.arr_account_center_from_album), ((TextView) choices.getChildAt(0)).getText().toString());
            // The first choice, from album, starts the picker for a result.
            choices.performItemClick(choices.getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();

            // The single-choice picker lists the storage's folders.
            ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().visible();
            program.until(() -> picker.get().findViewById(R.id.list_listFragment_content) != null
                    && ((ListView) picker.get().findViewById(R.id.list_listFragment_content)).getChildCount() > 0, "the storage's folders listed");
            ListView folders = (ListView) picker.get().findViewById(R.id.list_listFragment_content);
            // One folder, holding one image.
            assertEquals(1, folders.getAdapter().getCount());
            ScreenViews.assertReads(picker.get(), "Images: 1");
            folders.performItemClick(folders.getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult detailIntent = shadowOf(picker.get()).getNextStartedActivityForResult();
            assertEquals(ImagePickerFolderDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());

            // Tapping the folder's image confirms it at once.
            ActivityController<ImagePickerFolderDetailActivity> detail = Robolectric.buildActivity(
                    ImagePickerFolderDetailActivity.class, detailIntent.intent).setup().visible();
            program.until(() -> detail.get().findViewById(R.id.recycler_recyclerFragment_content) != null
                    && ((RecyclerView) detail.get().findViewById(R.id.recycler_recyclerFragment_content)).getChildCount() > 0, "the folder's images shown");
            RecyclerView grid = (RecyclerView) detail.get().findViewById(R.id.recycler_recyclerFragment_content);
            // In single choice, a tap on the image confirms it: the detail screen finishes with
            // RESULT_OK.
            grid.getChildAt(0).findViewById(R.id.iamge_imagePickerGridItem).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
            // Feeding that result to the picker makes it set its own result, which carries the
            // image path.
            shadowOf(picker.get()).receiveResult(detailIntent.intent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
            assertEquals(MediaIndex.image.getPath(), shadowOf(picker.get()).getResultIntent()
                    .getStringExtra(ImagePickerActivity.RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH));

            // The set's page crops it to its banner's shape: the picture shows whole, not cut by the page.
            shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
            ShadowActivity.IntentForResult cutIntent = shadowOf(set).getNextStartedActivityForResult();
            ActivityController<ImageCutActivity> cut = Robolectric.buildActivity(ImageCutActivity.class, cutIntent.intent).setup().visible();
            program.until(() -> cut.get().findViewById(R.id.button_imageCutActivity_confirm).isShown(), "the crop page shown");
            View crop = cut.get().findViewById(R.id.crop_imageCutActivity);
            // Draws the crop view into a bitmap to see what it shows.
            Bitmap shot = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
            crop.draw(new Canvas(shot));
            Rect shown = null;
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) {
                    int pixel = shot.getPixel(x, y);
                    // A pixel is coloured when its highest and lowest channels differ by more than
                    // 40: red (255, 0, 0) differs by 255 and grey (128, 128, 128) by 0, so only
                    // the quarters count.
                    if (Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel)))
                            - Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) > 40) {
                        // The first coloured pixel seeds a 1x1 box and union grows it to cover
                        // every later one, giving the bounds of the picture on screen.
                        shown = shown == null ? new Rect(x, y, x + 1, y + 1) : shown;
                        shown.union(x, y);
                    }
                }
            }
            // The shown picture keeps its own shape within 0.05: 640x360 must show near 1.78, and
            // 360x640 near 0.56.
            assertEquals(size[0] / (float) size[1], shown.width() / (float) shown.height(), 0.05f);

            // Confirm crops what the frame covers: the largest 17:10 part, centred on the picture.
            ScreenViews.tap(cut.get(), ScreenViews.assertReads(cut.get(), cut.get().getString(R.string.label_button_imageCutActivity_confirm)));
            program.until(cut.get()::isFinishing, "the cropped image handed back");
            assertEquals(Activity.RESULT_OK, shadowOf(cut.get()).getResultCode());
            Bitmap cropped = BitmapFactory.decodeFile(shadowOf(cut.get()).getResultIntent()
                    .getStringExtra(ImageCutActivity.RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH));
            int w = cropped.getWidth();
            int h = cropped.getHeight();
            // 17:10 is 1.7.
            assertEquals(1.7f, w / (float) h, 0.02f);
            for (int i = 0; i < 4; i++) {
                // Points at 45% and 55% across and down lie just around the centre, one in each
                // quarter, e.g. i = 3 samples (11w/20, 11h/20) for yellow, so the centre of the
                // picture is kept.
                assertTrue(hasHueOf(cropped.getPixel(w * (9 + i % 2 * 2) / 20, h * (9 + i / 2 * 2) / 20), quarters[i]));
                // The corners keep their quarter colours as well: i = 0 checks (0, 0) for red and
                // i = 3 checks (w − 1, h − 1) for yellow. For the tall 360x640 picture, a centred
                // 360x212 crop spans about y 214 to 426, so its top corners still fall in the red
                // and green halves.
                assertTrue(hasHueOf(cropped.getPixel(i % 2 * (w - 1), i / 2 * (h - 1)), quarters[i]));
            }

            // It is uploaded and the set's header shows it.
            shadowOf(set).receiveResult(cutIntent.intent, Activity.RESULT_OK, shadowOf(cut.get()).getResultIntent());
            // The header must show a picture exactly the size of the crop.
            program.until(() -> header.getDrawable() != null && header.getDrawable().getIntrinsicWidth() == w
                    && header.getDrawable().getIntrinsicHeight() == h, "the cropped cover shown");
        }
    }

    @Test
    public void previewOfACommentsImagesHandsBackTheOneToDelete() throws Exception {
        // As the comment poster opens it on an attached image: the second of two, to delete it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        // Writes two 40x30 pictures to use as the attachments.
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "attached" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths[i] = file.getPath();
        }
        // createDeleteIntent opens the preview on the paths at position 1, the second picture.
        ActivityController<ImagePickerPreviewActivity> preview = Robolectric.buildActivity(ImagePickerPreviewActivity.class,
                ImagePickerPreviewActivity.createDeleteIntent(RuntimeEnvironment.getApplication(), paths, 1)).setup().visible();
        program.until(() -> preview.get().findViewById(R.id.button_imagePickerPreviewActivity_confirm).isShown(), "the preview shown");
        // Finds the delete button by its label and taps it.
        ScreenViews.tap(preview.get(), ScreenViews.assertReads(preview.get(), preview.get().getString(R.string.delete)));
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
        // The position the preview was opened on comes back under "RETURN_INT_DELETE_POSITION".
        assertEquals(1, shadowOf(preview.get()).getResultIntent().getIntExtra("RETURN_INT_DELETE_POSITION", -1));
    }
}
