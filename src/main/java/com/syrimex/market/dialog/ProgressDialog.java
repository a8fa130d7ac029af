/*
 * Progress dialog built on MessageDialog that supplies its own content layout. By default the
 * layout is a spinner with a message; when style is STYLE_HORIZONTAL it is a horizontal bar with
 * number and percent labels. onCreate chooses the layout and registers an initializer before
 * calling super.onCreate, which inflates the layout and runs the initializer. The initializer
 * finds the ProgressBar and applies values held in the pending fields; setters called before the
 * views exist store into those fields instead. In horizontal style, refresh posts to a main-thread
 * Handler that redraws the labels from the bar.
 */
package com.syrimex.market.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;

import java.text.NumberFormat;

public final class ProgressDialog extends MessageDialog {
    /**
     * style value that selects the horizontal layout; any other value, including the default 0,
     * gives the spinner.
     */
    private static final int STYLE_HORIZONTAL = 1;

    private int style = 0;
    private ProgressBar progressBar;
    private Handler handler;
    /**
     * Percent formatter limited to zero fraction digits in the constructor; used for the percent
     * label.
     */
    private NumberFormat percentFormat;
    private TextView messageView;
    private TextView numberView;
    private TextView percentView;
    /**
     * 水平进度条属性
     */
    private String progressFormat = "%1d/%2d";
    /**
     * True between onStart and onStop; the initializer applies pendingProgress to the bar only
     * while this is set, otherwise the value stays pending.
     */
    private boolean started;
    /**
     * The pending fields hold values set before the content view exists; the initializer applies
     * the positive or non-null ones once progressBar is found.
     */
    private int pendingProgress;
    private int pendingMax;
    private int pendingSecondaryProgress;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private boolean pendingIndeterminate;
    private Drawable pendingProgressDrawable;
    private Drawable pendingIndeterminateDrawable;
    private CharSequence pendingMessage;

    public ProgressDialog(Activity activity) {
        super(activity, R.style.AppTheme_Dialog);
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * The layout and initializer must be registered before super.onCreate, because
     * MessageDialog.onCreate inflates contentLayoutRes and calls the initializer during that call.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        if (this.style == ProgressDialog.STYLE_HORIZONTAL) {
            // Main-looper handler that rebuilds the number and percent labels from the bar's
            // current progress and max each time refresh sends message 0.
            this.handler = new Handler(Looper.getMainLooper()) {
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressFormat != null) {
                        String format = progressFormat;
                        // With the default format, progress 30 and max 120 give 30/120.
                        numberView.setText(String.format(format, progress, max));
                    } else {
                        numberView.setText("");
                    }
                    if (percentFormat != null) {
                        // For 30 of 120 the ratio is 0.25, which the formatter renders without
                        // decimals as 25%, bolded over the whole string.
                        double percent = (double) progress / (double) max;
                        String format = percentFormat.format(percent);
                        SpannableString spannableString = new SpannableString(format);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(spannableString);
                    } else {
                        percentView.setText("");
                    }
                }
            };
            this.setContentLayout(R.layout.dialog_app_china_content_progress_horizontal, new OnContentInflatedListener() {
                public final void initView(View contentView) {
                    // Views are looked up here because the content view exists only once
                    // MessageDialog inflates it.
                    progressBar = (ProgressBar) contentView.findViewById(R.id.progress_horizontalProgressDialogContent);
                    numberView = (TextView) contentView.findViewById(R.id.text_horizontalProgressDialogContent_progressNumber);
                    percentView = (TextView) contentView.findViewById(R.id.text_horizontalProgressDialogContent_progressPercent);

                    // Max is applied before progress and increments, so pending progress is
                    // measured against the new max.
                    if (pendingMax > 0) {
                        int max = pendingMax;
                        if (progressBar != null) {
                            progressBar.setMax(max);
                            refresh();
                        } else {
                            pendingMax = max;
                        }
                    }
                    if (pendingProgress > 0) {
                        int progress = pendingProgress;
                        if (started) {
                            progressBar.setProgress(progress);
                            refresh();
                        } else {
                            pendingProgress = progress;
                        }
                    }
                    if (pendingSecondaryProgress > 0) {
                        int secondaryProgress = pendingSecondaryProgress;
                        if (progressBar != null) {
                            progressBar.setSecondaryProgress(secondaryProgress);
                            refresh();
                        } else {
                            pendingSecondaryProgress = secondaryProgress;
                        }
                    }
                    if (pendingIncrement > 0) {
                        int increment = pendingIncrement;
                        if (progressBar != null) {
                            progressBar.incrementProgressBy(increment);
                            refresh();
                        } else {
                            pendingIncrement += increment;
                        }
                    }
                    if (pendingSecondaryIncrement > 0) {
                        int secondaryIncrement = pendingSecondaryIncrement;
                        if (progressBar != null) {
                            progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                            refresh();
                        } else {
                            pendingSecondaryIncrement += secondaryIncrement;
                        }
                    }
                    if (pendingProgressDrawable != null) {
                        Drawable progressDrawable = pendingProgressDrawable;
                        if (progressBar != null) {
                            progressBar.setProgressDrawable(progressDrawable);
                        } else {
                            pendingProgressDrawable = progressDrawable;
                        }
                    }
                    if (pendingIndeterminateDrawable != null) {
                        Drawable indeterminateDrawable = pendingIndeterminateDrawable;
                        if (progressBar != null) {
                            progressBar.setIndeterminateDrawable(indeterminateDrawable);
                        } else {
                            pendingIndeterminateDrawable = indeterminateDrawable;
                        }
                    }
                    if (pendingMessage != null) {
                        setMessage(pendingMessage);
                    }

                    // Indeterminate mode and a final refresh are applied on every inflation,
                    // whether or not anything was pending.
                    setIndeterminate(pendingIndeterminate);
                    refresh();
                }
            });
        } else {
            // Spinner style uses the same pending handling, but the message goes into this
            // layout's messageView, and refresh has no effect here.
            this.setContentLayout(R.layout.dialog_app_china_content_progress_spinner, new OnContentInflatedListener() {
                public final void initView(View contentView) {
                    progressBar = (ProgressBar) contentView.findViewById(R.id.progress_spinnerProgressDialogContent);
                    messageView = (TextView) contentView.findViewById(R.id.text_spinnerProgressDialogContent_message);

                    if (pendingMax > 0) {
                        int max = pendingMax;
                        if (progressBar != null) {
                            progressBar.setMax(max);
                            refresh();
                        } else {
                            pendingMax = max;
                        }
                    }
                    if (pendingProgress > 0) {
                        int progress = pendingProgress;
                        if (started) {
                            progressBar.setProgress(progress);
                            refresh();
                        } else {
                            pendingProgress = progress;
                        }
                    }
                    if (pendingSecondaryProgress > 0) {
                        int secondaryProgress = pendingSecondaryProgress;
                        if (progressBar != null) {
                            progressBar.setSecondaryProgress(secondaryProgress);
                            refresh();
                        } else {
                            pendingSecondaryProgress = secondaryProgress;
                        }
                    }
                    if (pendingIncrement > 0) {
                        int increment = pendingIncrement;
                        if (progressBar != null) {
                            progressBar.incrementProgressBy(increment);
                            refresh();
                        } else {
                            pendingIncrement += increment;
                        }
                    }
                    if (pendingSecondaryIncrement > 0) {
                        int secondaryIncrement = pendingSecondaryIncrement;
                        if (progressBar != null) {
                            progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                            refresh();
                        } else {
                            pendingSecondaryIncrement += secondaryIncrement;
                        }
                    }
                    if (pendingProgressDrawable != null) {
                        Drawable progressDrawable = pendingProgressDrawable;
                        if (progressBar != null) {
                            progressBar.setProgressDrawable(progressDrawable);
                        } else {
                            pendingProgressDrawable = progressDrawable;
                        }
                    }
                    if (pendingIndeterminateDrawable != null) {
                        Drawable indeterminateDrawable = pendingIndeterminateDrawable;
                        if (progressBar != null) {
                            progressBar.setIndeterminateDrawable(indeterminateDrawable);
                        } else {
                            pendingIndeterminateDrawable = indeterminateDrawable;
                        }
                    }
                    if (pendingMessage != null) {
                        setMessage(pendingMessage);
                    }

                    setIndeterminate(pendingIndeterminate);
                    refresh();
                }
            });
        }

        super.onCreate(savedInstanceState);
    }

    public final void onStart() {
        super.onStart();
        this.started = true;
    }

    protected final void onStop() {
        super.onStop();
        this.started = false;
    }

    /**
     * Before the bar exists, the flag is stored and applied by the initializer.
     */
    public final void setIndeterminate(boolean indeterminate) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(indeterminate);
        } else {
            this.pendingIndeterminate = indeterminate;
        }
    }

    @Override
    public final void setMessage(CharSequence message) {
        if (this.progressBar != null) {
            if (this.style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.pendingMessage = message;
        }
    }

    /**
     * Posts at most one redraw at a time: a message already queued covers later changes because
     * the handler reads the bar when it runs. Does nothing in spinner style or before onCreate
     * creates the handler.
     */
    private void refresh() {
        if ((this.style == ProgressDialog.STYLE_HORIZONTAL)
                && (this.handler != null)
                && !this.handler.hasMessages(0)) {
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * 显示一个进度条
     *
     * @param activity activity
     * @param message  message
     * @return ProgressDialog
     */
    public static ProgressDialog showProgress(Activity activity, CharSequence message) {
        // A null title hides the title section, and with no button text set both buttons stay
        // hidden. The message waits as pending until show inflates the spinner layout.
        // setCancelable(false) blocks both the back key and outside touches from cancelling.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.show();
        return progressDialog;
    }
}
