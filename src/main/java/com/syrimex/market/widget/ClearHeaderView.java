/*
 * Header for a junk-cleaning screen that shows the waste found, split into a number and a unit,
 * along with a scan progress bar and the path being scanned. Its background is blended between two
 * colors according to the amount. During a scan, callers feed it through setWasteSize, setProgress
 * and setScanDir, then call setCompleted to show the finish text. showScanState swaps the figures
 * for one message, and the next setWasteSize swaps them back.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.util.AnimationUtil;
import com.syrimex.market.util.ColorUtil;
import com.syrimex.market.util.DateUtil;

import java.io.File;

/**
 * 清理垃圾界面的头部视图.
 */
public final class ClearHeaderView extends FrameLayout {
    
    private TextView wasteSizeView;
    private TextView unitView;
    private ProgressBar progressBar;
    private TextView dirView;
    private TextView allCleanView;
    
    private File scanDir;
    private int progress;
    private long wasteSize;
    private int backgroundColor;
    
    public ClearHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_clear_header, this);

        wasteSizeView = (TextView) findViewById(R.id.text_clearHeader_wasteSize);
        progressBar = (ProgressBar) findViewById(R.id.progress_clearHeader);
        dirView = (TextView) findViewById(R.id.text_clearHeader_dir);
        unitView = (TextView) findViewById(R.id.text_clearHeader_unit);
        allCleanView = (TextView) findViewById(R.id.text_clearHeader_allClean);
        allCleanView.setVisibility(INVISIBLE);
        
        // The layout editor preview shows sample data: 200 MB of waste and a bar at 40.
        if (isInEditMode()) {
            wasteSize = 200 * 1024 * 1024;
            progress = 40;
        }
        
        // Passing the field defaults through the setters fills the size, unit, bar and path views
        // and sets the background color.
        setWasteSize(wasteSize);
        setProgress(progress);
        setScanDir(scanDir);
    }
    
    public void setProgress(int p) {
        progress = p % 100;
        progressBar.setProgress(p);
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }
    
    public long getWasteSize() {
        return wasteSize;
    }
    
    public void setWasteSize(long size) {
        wasteSize = size;
        String[] result = null;
        String str = Formatter.formatShortFileSize(getContext(), wasteSize);
        if (str != null) {
            // 拆分为数字部分和单位部分
            int index = str.length() - 1;
            int len = str.length();
            char ch;
            // Finds the first character that is neither a digit nor a dot; text before it is the
            // number and the rest the unit, so "12.5MB" gives "12.5" and "MB". If there is none,
            // index stays at the last character, which goes to the unit.
            for (int i = 0; i < len; i++) {
                ch = str.charAt(i);
                if (!Character.isDigit(ch) && '.' != ch) {
                    index = i;
                    break;
                }
            }
            result = new String[] { str.substring(0, index), str.substring(index) };
        }
        
        if (result != null && result.length == 2) { 
            wasteSizeView.setText(result[0]);
            unitView.setText(result[1]);
        } else {
            wasteSizeView.setText("0");
            unitView.setText("KB");
        }
        
        // The size is capped at 500 MB, so the blend ratio runs from 0 at no waste to 1 at 500 MB
        // or more; 250 MB gives 0.5.
        long wasteSizeColor = wasteSize;
        if (wasteSize > 500 * 1024 * 1024) {
            wasteSizeColor = 500 * 1024 * 1024;
        }
        
        backgroundColor = ColorUtil.blendColor(wasteSizeColor / (500 * 1024 * 1024f), 0xff1fa525, 0xffc0340a);
        setBackgroundColor(backgroundColor);
        
        // A visible all-clean message means showScanState ran last, so the figures fade back in
        // and the message fades out.
        if(allCleanView.getVisibility() == VISIBLE) {
            AnimationUtil.fadeIn(wasteSizeView);
            AnimationUtil.fadeIn(unitView);
            AnimationUtil.fadeIn(dirView);
            AnimationUtil.fadeIn(progressBar);
            AnimationUtil.fadeOut(allCleanView);
        }
    }
    
    public void setScanDir(File dir) {
        scanDir = dir;
        // setCompleted centers this text, so left alignment is restored before a path is shown.
        if (dirView.getGravity() != (Gravity.LEFT|Gravity.CENTER_VERTICAL)) {
            dirView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
        if (scanDir != null) {
            dirView.setText(dir.getPath());
        } else {
            dirView.setText(null);
        }
    }
    
    public void setCompleted(long duration) {
        setProgress(100);
        // The path line is centered and replaced by the scan-finished message with the formatted
        // duration.
        dirView.setGravity(Gravity.CENTER);
        dirView.setText(getContext().getString(R.string.text_packageClear_scanFinish, DateUtil.formatDuration(duration)));
    }
    
    public void showScanState(boolean noApk) {
        AnimationUtil.fadeOut(wasteSizeView);
        AnimationUtil.fadeOut(unitView);
        AnimationUtil.fadeOut(dirView);
        AnimationUtil.fadeOut(progressBar);
        allCleanView.setText(noApk ? getContext().getString(R.string.text_packageClear_noApk) : getContext().getString(R.string.text_packageClear_scanComplete));
        AnimationUtil.fadeIn(allCleanView);
    }
}
