/*
 * Puts a "my games" shortcut on the home screen through launcher broadcasts, with an icon built
 * from the launcher bitmap and up to four app icons. refreshGameShortcut first broadcasts an
 * uninstall for the old shortcut, then an install for the new one. The shortcut opens a URI built
 * by JumpAction. The package list used is saved in preferences under "shortcut_game".
 */
package com.syrimex.market.feature.installed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.util.PackageUtil;

import java.util.ArrayList;

public final class GameShortcut {
    public static void refreshGameShortcut(Context context, ArrayList<String> packageNames) {
        // The remove intent carries the same name and view intent as the add, so it names the same
        // shortcut before the new one is installed.
        removeGameShortcut(context);
        addGameShortcut(context, packageNames);
    }

    private static void addGameShortcut(Context context, ArrayList<String> packageNames) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.my_games));
        intent.putExtra("android.intent.extra.shortcut.ICON", buildShortcutIcon(context, packageNames));
        // Asks the launcher not to create a second shortcut with the same name.
        intent.putExtra("duplicate", false);
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setData(new JumpAction(context.getString(R.string.jump_type_gameShortcut)).toUri(context, null, null));
        // FLAG_ACTIVITY_NEW_TASK is needed because the shortcut starts the app from
        // outside any task.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.shortcut.INTENT", viewIntent);
        context.sendBroadcast(intent);
        // Saved as ArrayList.toString, for example "[com.a, com.b]"; null is saved as "" and an
        // empty list as "[]".
        PrefsHelper.putString(context, null, "shortcut_game", packageNames == null ? "" : packageNames.toString());
    }

    private static void removeGameShortcut(Context context) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.my_games));
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setData(new JumpAction(context.getString(R.string.jump_type_gameShortcut)).toUri(context, null, null));
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.shortcut.INTENT", viewIntent);
        context.sendBroadcast(intent);
    }

    private static Bitmap buildShortcutIcon(Context context, ArrayList<String> packageNames) {
        // Bitmaps decoded from resources are immutable, so the drawing goes onto a mutable
        // ARGB_8888 copy.
        Bitmap copy = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        // Inset by 4px on each side; the empty placeholder is scaled to exactly this size, width-8
        // by height-8.
        Rect rect = new Rect(4, 4, copy.getWidth() - 4, copy.getHeight() - 4);
        RectF rectF = new RectF(0.0f, 0.0f, (float) copy.getWidth(), (float) copy.getHeight());
        // 2x2 grid cells for up to four app icons
        Rect[] rectArr = new Rect[]{new Rect(7, 7, (copy.getWidth() / 2) - 3, (copy.getHeight() / 2) - 3), new Rect((copy.getWidth() / 2) + 3, 7, copy.getWidth() - 7, (copy.getHeight() / 2) - 3), new Rect(7, (copy.getHeight() / 2) + 3, (copy.getWidth() / 2) - 3, copy.getHeight() - 7), new Rect((copy.getWidth() / 2) + 3, (copy.getHeight() / 2) + 3, copy.getWidth() - 7, copy.getHeight() - 7)};
        Canvas canvas = new Canvas(copy);
        // Drawing a fully transparent colour in SRC mode clears the copied launcher image, so only
        // what is drawn next remains.
        canvas.drawColor(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#323232"));
        // Dark background with 8px rounded corners, covering the whole bitmap.
        canvas.drawRoundRect(rectF, 8.0f, 8.0f, paint);
        // reset drops the fill colour, and anti-aliasing is then set again for the bitmap draws.
        paint.reset();
        paint.setAntiAlias(true);
        int i;
        // A null or empty list shows the placeholder image instead of any cells.
        if (packageNames == null || packageNames.size() <= 0) {
            Bitmap emptyIcon = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_yellow_people_shortcut_empty)).getBitmap().copy(Bitmap.Config.ARGB_8888, true), copy.getWidth() - 8, copy.getHeight() - 8, true);
            canvas.drawBitmap(emptyIcon, new Rect(0, 0, emptyIcon.getWidth(), emptyIcon.getHeight()), rect, paint);
        } else {
            i = 0;
            // Only the first four packages are used. A package whose icon lookup returns null
            // leaves its cell showing the dark background, and the next package still goes to the
            // next cell index.
            while (i < packageNames.size() && i < 4) {
                Drawable icon = PackageUtil.getAppIcon(context, packageNames.get(i));
                if (icon != null) {
                    // Whatever its kind (bitmap, adaptive), the icon is drawn into its cell.
                    icon.setBounds(rectArr[i]);
                    icon.draw(canvas);
                }
                i++;
            }
        }
        return copy;
    }
}
