package com.syrimex.market.feature.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.syrimex.market.R;
import com.syrimex.market.activity.ImageCutActivity;
import com.syrimex.market.activity.ImagePickerActivity;
import com.syrimex.market.activity.ImagePickerFolderDetailActivity;
import com.syrimex.market.activity.ImagePickerPreviewActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.feature.image.CompressConfig;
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

import java.io.File;
import java.io.FileOutputStream;

/** Picking an image from the device's storage, cropping it, and the paths handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureImagePickerTest {
    private final ProgramStart program = new ProgramStart(false);

    /** The emulated device's media index: one row per image file written to its storage. */
    public static class MediaIndex extends ContentProvider {
        static File image;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, image.getParentFile().getName(), image.getPath()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void pickedImageIsCroppedAndHandedBack() throws Exception {
        program.serve();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        MediaIndex.image = new File(dir, "photo.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(MediaIndex.image);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);

        // As the user info screen does: the single-choice picker lists the storage's folders.
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible();
        program.until(() -> picker.get().findViewById(R.id.list_listFragment_content) != null
                && ((ListView) picker.get().findViewById(R.id.list_listFragment_content)).getChildCount() > 0, "the storage's folders listed");
        ListView folders = (ListView) picker.get().findViewById(R.id.list_listFragment_content);
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult detailIntent = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(ImagePickerFolderDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());

        // Tapping the folder's image confirms it at once.
        ActivityController<ImagePickerFolderDetailActivity> detail = Robolectric.buildActivity(
                ImagePickerFolderDetailActivity.class, detailIntent.intent).setup().visible();
        program.until(() -> detail.get().findViewById(R.id.recycler_recyclerFragment_content) != null
                && ((RecyclerView) detail.get().findViewById(R.id.recycler_recyclerFragment_content)).getChildCount() > 0, "the folder's images shown");
        RecyclerView grid = (RecyclerView) detail.get().findViewById(R.id.recycler_recyclerFragment_content);
        grid.getChildAt(0).findViewById(R.id.iamge_imagePickerGridItem).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        shadowOf(picker.get()).receiveResult(detailIntent.intent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        String path = shadowOf(picker.get()).getResultIntent()
                .getStringExtra(ImagePickerActivity.RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH);
        assertEquals(MediaIndex.image.getPath(), path);

        // The app set screen crops the picked image to its large banner size.
        ActivityController<ImageCutActivity> cut = Robolectric.buildActivity(ImageCutActivity.class,
                ImageCutActivity.newIntent(RuntimeEnvironment.getApplication(), path, CompressConfig.createLarge(), null))
                .setup().visible();
        program.until(() -> cut.get().findViewById(R.id.button_imageCutActivity_confirm).isShown(), "the crop page shown");
        ScreenViews.tap(cut.get(), ScreenViews.assertReads(cut.get(), cut.get().getString(R.string.label_button_imageCutActivity_confirm)));
        program.until(cut.get()::isFinishing, "the cropped image handed back");
        assertEquals(Activity.RESULT_OK, shadowOf(cut.get()).getResultCode());
        File cropped = new File(shadowOf(cut.get()).getResultIntent()
                .getStringExtra(ImageCutActivity.RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH));
        assertTrue(cropped.length() > 0);
        assertNotNull(BitmapFactory.decodeFile(cropped.getPath()));
    }

    @Test
    public void previewOfACommentsImagesHandsBackTheOneToDelete() throws Exception {
        // As the comment poster opens it on an attached image: the second of two, to delete it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "attached" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths[i] = file.getPath();
        }
        ActivityController<ImagePickerPreviewActivity> preview = Robolectric.buildActivity(ImagePickerPreviewActivity.class,
                ImagePickerPreviewActivity.createDeleteIntent(RuntimeEnvironment.getApplication(), paths, 1)).setup().visible();
        program.until(() -> preview.get().findViewById(R.id.button_imagePickerPreviewActivity_confirm).isShown(), "the preview shown");
        ScreenViews.tap(preview.get(), ScreenViews.assertReads(preview.get(), preview.get().getString(R.string.delete)));
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
        assertEquals(1, shadowOf(preview.get()).getResultIntent().getIntExtra("RETURN_INT_DELETE_POSITION", -1));
    }
}
