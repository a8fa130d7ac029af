/*
 * Builds app-styled dialogs from settings that a Builder collects and copies into package fields
 * of a MessageDialog; onCreate reads those fields once to assemble the window. Unless a full
 * custom layout replaces everything, the window gets a title section, one main content view, an
 * optional sub view below it, and confirm and cancel buttons. The main content is chosen from a
 * content layout, a list adapter or a plain message, and each button appears only when its text is
 * set. Builder.create and Builder.show can be called from any thread: they hop to the main thread
 * and block the caller until the dialog exists. The static show helpers build a titled notice with
 * one button.
 */
package com.syrimex.market.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 基本对话框
 */
public class MessageDialog extends Dialog {
    /**
     * When nonzero, onCreate uses this layout as the whole window and skips the title, content and
     * buttons; customInitializer then receives the decor view.
     */
    int customLayoutRes;
    OnContentInflatedListener customInitializer;
    /**
     * Extra title view, added into the title section only when a title is set.
     */
    int titleLayoutRes;
    OnContentInflatedListener titleInitializer;
    CharSequence confirmText;
    OnButtonClickListener confirmListener;
    CharSequence cancelText;
    OnButtonClickListener cancelListener;
    /**
     * Sub view inflated under the main content; when nonzero, it also lets a dialog have no main
     * content at all.
     */
    int subLayoutRes;
    OnContentInflatedListener subInitializer;
    /**
     * Used only when contentLayoutRes is 0; if it is a ListItemAdapter, clicks also move a single
     * selected item.
     */
    BaseAdapter listAdapter;
    OnItemSelectListener itemListener;
    /**
     * When nonzero, takes precedence over both listAdapter and message.
     */
    private int contentLayoutRes;
    private OnContentInflatedListener contentInitializer;
    private CharSequence title;
    private CharSequence message;

    protected MessageDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * Only stores the text. onCreate reads it once, so a change after the dialog is first created
     * does not reach the title view; null hides the whole title section.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public final void setMessage(int messageId) {
        this.message = getContext().getString(messageId);
    }

    /**
     * Both values are only read in onCreate, so they must be set before the dialog is first shown.
     */
    public final void setContentLayout(int contentLayoutId, OnContentInflatedListener initializer) {
        this.contentLayoutRes = contentLayoutId;
        this.contentInitializer = initializer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (customLayoutRes == 0) {
            getWindow().setContentView(R.layout.dialog_app_china);
            View contentView = getWindow().getDecorView();

            if (title != null) {
                ((TextView) contentView.findViewById(R.id.text_dialog_title)).setText(title);
                if (titleLayoutRes != 0) {
                    ViewGroup titleViewGroup = (ViewGroup) contentView.findViewById(R.id.layout_dialog_title);
                    View titleCustomView = LayoutInflater.from(getContext()).inflate(titleLayoutRes, titleViewGroup, false);
                    if (titleInitializer != null) {
                        titleInitializer.initView(titleCustomView);
                    }
                    titleViewGroup.addView(titleCustomView);
                }
            } else {
                contentView.findViewById(R.id.layout_dialog_title).setVisibility(View.GONE);
            }

            // Main content is chosen by priority: contentLayoutRes, then listAdapter, then
            // message. With none of them, mainContentView stays null.
            ViewGroup contentViewGroup = (ViewGroup) getWindow().getDecorView().findViewById(R.id.layout_dialog_content);
            View mainContentView;
            if (contentLayoutRes != 0) {
                mainContentView = LayoutInflater.from(getContext()).inflate(contentLayoutRes, contentViewGroup, false);
                if (contentInitializer != null) {
                    contentInitializer.initView(mainContentView);
                }
            } else {
                if (listAdapter != null) {
                    mainContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_china_content_list, contentViewGroup, false);
                    ListView listView = (ListView) mainContentView.findViewById(R.id.list_dialogContent_list);
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // For a ListItemAdapter, a click moves the single selection. The
                            // previously selected item is cleared before the tapped one is marked,
                            // and notifyDataSetChanged redraws the icons. Positions at or past the
                            // item count are ignored for selection but are still reported to
                            // itemListener.
                            if (listAdapter instanceof ListItemAdapter) {
                                ListItemAdapter listAdapter = ((ListItemAdapter) MessageDialog.this.listAdapter);
                                if (listAdapter.items != null && position < listAdapter.items.size()) {
                                    if (listAdapter.selectedItem != null) {
                                        listAdapter.selectedItem.selected = false;
                                    }
                                    listAdapter.selectedItem = listAdapter.items.get(position);
                                    listAdapter.selectedItem.selected = true;
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            // Unlike the button listeners, a true return here dismisses the dialog
                            // and false keeps it open.
                            if (itemListener != null) {
                                boolean isDismiss = itemListener.onItemSelected(position);
                                if (isDismiss) {
                                    dismiss();
                                }
                            }
                        }
                    });
                } else if (message != null) {
                    mainContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_china_content_text, contentViewGroup, false);
                    TextView messageTextView = (TextView) mainContentView.findViewById(R.id.text_dialogContent_message);
                    messageTextView.setText(message);
                    // Without a sub view, the message gets a minimum height of 80dp converted to
                    // pixels with rounding: at density 2.0, 80 * 2.0 + 0.5 = 160.5, truncated to
                    // 160.
                    if (subLayoutRes == 0) {
                        messageTextView.setMinHeight((int) (80 * getContext().getResources().getDisplayMetrics().density + 0.5f));
                    }
                } else {
                    mainContentView = null;
                }
            }

            if (mainContentView != null) {
                contentViewGroup.addView(mainContentView);
            } else {
                // A dialog needs main content or a sub view; with only a title and buttons, this
                // throws.
                if (subLayoutRes == 0) {
                    throw new IllegalArgumentException("content view and sub view is null");
                }
            }

            // The sub view is added after the main content, so it sits below it in the same group.
            if (subLayoutRes != 0) {
                View subContentView = LayoutInflater.from(getContext()).inflate(subLayoutRes, contentViewGroup, false);
                if (subInitializer != null) {
                    subInitializer.initView(subContentView);
                }
                contentViewGroup.addView(subContentView);
            }

            View footerLayout = getWindow().getDecorView();
            final TextView cancelButton = (TextView) footerLayout.findViewById(R.id.button_dialog_cancel);
            final TextView confirmButton = (TextView) footerLayout.findViewById(R.id.button_dialog_confirm);

            // The listener returns true to keep the dialog open and false to let it dismiss; a
            // null listener always dismisses.
            if (confirmText != null) {
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        boolean isDismiss;
                        if (confirmListener != null) {
                            isDismiss = !confirmListener.onButtonClick(MessageDialog.this, confirmButton);
                        } else {
                            isDismiss = true;
                        }
                        if (isDismiss) {
                            MessageDialog.this.dismiss();
                        }
                    }
                });
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            // The cancel button follows the same visibility and return-value rules as confirm.
            if (cancelText != null) {
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        boolean isDismiss;
                        if (cancelListener != null) {
                            isDismiss = !cancelListener.onButtonClick(MessageDialog.this, cancelButton);
                        } else {
                            isDismiss = true;
                        }
                        if (isDismiss) {
                            MessageDialog.this.dismiss();
                        }
                    }
                });
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // From API 20, the decor view fits system windows and returns the insets with the
            // system window part consumed, so children do not pad for it again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                final View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            insets.isRound();
                            return insets.consumeSystemWindowInsets();
                        }
                    });
                    decorView.setFitsSystemWindows(true);
                    decorView.requestApplyInsets();
                }
            }
        } else {
            getWindow().setContentView(customLayoutRes);
            if (customInitializer != null) {
                customInitializer.initView(getWindow().getDecorView());
            }
        }

        // Runs for both the standard and the custom layout, setting the window width from
        // getDialogWidth.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getDialogWidth(getContext());
        getWindow().setAttributes(params);
    }

    /**
     * Builds a dialog titled text_tip with the given message and a single button_dialog_know
     * button; its null listener just dismisses. message is assigned directly on the Builder
     * because the Builder only offers a resource-id setter for it. Returns null if the activity is
     * finishing.
     */
    public static MessageDialog showMessage(Activity activity, String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);

        builder.setTitle2(R.string.text_tip);
        builder.message = message;
        builder.setConfirmButton(R.string.button_dialog_know, null);

        return builder.show();
    }

    public static MessageDialog showText(Activity activity, String tagName) {
        return showMessage(activity, tagName);
    }

    public static MessageDialog showDefault(Activity activity) {
        return showMessage(activity, activity.getString(R.string.message_geneSearch_dialog_click_tag));
    }

    /**
     * Receives an inflated view before it is added to its parent, so child views can be looked up
     * and filled.
     */
    public interface OnContentInflatedListener {
        void initView(View contentView);
    }

    /**
     * 按钮点击回调接口
     *
     * @see MessageDialog.Builder#setConfirmButton(CharSequence, MessageDialog.OnButtonClickListener)
     * @see MessageDialog.Builder#setConfirmButton(int, MessageDialog.OnButtonClickListener)
     * @see MessageDialog.Builder#setCancelButton(int, MessageDialog.OnButtonClickListener)
     */
    public interface OnButtonClickListener {
        /**
         * Return true to keep the dialog open, false to let it dismiss; this is the opposite sense
         * of OnItemSelectListener.
         */
        boolean onButtonClick(MessageDialog dialog, View button);
    }

    public interface OnItemSelectListener {
        /**
         * which is the clicked list position; return true to dismiss the dialog.
         */
        boolean onItemSelected(int which);
    }

    /**
     * Adapter for ListItem rows, each with a trailing icon that shows its selected flag; the
     * dialog's item click handler keeps selectedItem and the flags in step.
     */
    public static final class ListItemAdapter extends BaseAdapter {
        /**
         * The item currently marked selected, or null; the click handler clears its flag before
         * replacing it.
         */
        ListItem selectedItem;
        List<ListItem> items;
        private Context context;
        /**
         * Picks the icon pair: CHECKED/UNCHECKED when true, SELECTED/UNSELECTED otherwise.
         */
        private boolean checkable;

        public final int getCount() {
            // A null list counts as empty, so the ListView asks for no rows.
            return items != null ? items.size() : 0;
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // The context comes from the parent on each call and is used to inflate rows and build
            // the drawables.
            context = parent.getContext();
            // Rows are recycled: a new row is inflated, and its text view cached in a ViewHolder
            // tag, only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_dialog_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            ListItem item = items.get(position);
            // value must be non-null because toString is called on it.
            viewHolder.textView.setText(item.value.toString());
            // Both drawables are rebuilt for every bound row at text size 18. Only the unselected
            // one is tinted gray, and the one matching item.selected is placed to the right of the
            // text.
            if (checkable) {
                TextDrawable textDrawable1;
                TextDrawable textDrawable;
                textDrawable1 = new FontDrawable(context, FontDrawable.Icon.CHECKED);
                textDrawable1.setTextSize(18.0F);
                textDrawable = new FontDrawable(context, FontDrawable.Icon.UNCHECKED)
                        .setTextColor(context.getResources().getColor(R.color.selrovan_gray));
                textDrawable.setTextSize(18.0F);
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, !item.selected ? textDrawable : textDrawable1, null);
            } else {
                TextDrawable textDrawable1;
                TextDrawable textDrawable;

                textDrawable1 = new FontDrawable(context, FontDrawable.Icon.SELECTED);
                textDrawable1.setTextSize(18.0F);
                textDrawable = new FontDrawable(context, FontDrawable.Icon.UNSELECTED)
                        .setTextColor(context.getResources().getColor(R.color.selrovan_gray));
                textDrawable.setTextSize(18.0F);
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, !item.selected ? textDrawable : textDrawable1, null);
            }

            return convertView;
        }

        static final class ViewHolder {
            TextView textView;
        }

        /**
         * One row: value supplies the text and selected drives the icon.
         */
        public static final class ListItem {
            public Object value;
            boolean selected;
        }
    }

    /**
     * Collects settings for a MessageDialog; create copies every field onto a new dialog. Public
     * fields may be set directly, as showMessage does for message.
     */
    public static final class Builder {
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * True by default; create also enables cancelling on a touch outside the dialog when this
         * is true.
         */
        public boolean cancelable = true;
        public int customLayoutRes;
        public OnContentInflatedListener customInitializer;
        public OnButtonClickListener cancelButtonListener;
        public CharSequence title;
        public CharSequence message;
        public CharSequence confirmText;
        public CharSequence cancelText;
        private Activity activity;
        private int theme;

        private OnContentInflatedListener titleInitializer;
        private int titleLayoutRes;
        private OnContentInflatedListener contentInitializer;
        private int contentLayoutRes;
        private OnButtonClickListener confirmButtonListener;
        private OnContentInflatedListener subInitializer;
        private int subLayoutRes;
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnShowListener showListener;
        private OnItemSelectListener itemListener;
        private BaseAdapter listAdapter;

        /**
         * Every dialog from this builder uses the AppTheme_Dialog style, and all string ids
         * resolve against this activity.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            this.theme = R.style.AppTheme_Dialog;
        }

        public final Builder setTitle2(int titleId) {
            this.title = activity.getString(titleId);
            return this;
        }

        public final Builder setMessage(int messageId) {
            this.message = activity.getString(messageId);
            return this;
        }

        public final Builder setConfirmButton(CharSequence confirmText, OnButtonClickListener listener) {
            this.confirmText = confirmText;
            this.confirmButtonListener = listener;
            return this;
        }

        public final Builder setConfirmButton(int confirmTextId) {
            this.confirmText = activity.getString(confirmTextId);
            return this;
        }

        public final Builder setConfirmButton(int confirmTextId, OnButtonClickListener listener) {
            this.confirmText = activity.getString(confirmTextId);
            this.confirmButtonListener = listener;
            return this;
        }

        public final Builder setCancelButton(int titleId) {
            this.cancelText = activity.getString(titleId);
            return this;
        }

        public final Builder setCancelButton(int titleId, OnButtonClickListener listener) {
            this.cancelText = activity.getString(titleId);
            this.cancelButtonListener = listener;
            return this;
        }

        /**
         * Wraps the strings in an ArrayAdapter rather than a ListItemAdapter, so clicks report the
         * position without tracking a selection.
         */
        public final Builder setItems(String[] items, OnItemSelectListener listener) {
            this.listAdapter = new ArrayAdapter<>(activity, R.layout.list_item_dialog_item, items);
            this.itemListener = listener;
            return this;
        }

        public final Builder setAdapter(BaseAdapter adapter, OnItemSelectListener listener) {
            this.listAdapter = adapter;
            this.itemListener = listener;
            return this;
        }

        public final Builder setContentLayout(int contentLayoutId, OnContentInflatedListener initializer) {
            this.contentLayoutRes = contentLayoutId;
            this.contentInitializer = initializer;
            return this;
        }

        /**
         * Places the checkbox sub layout below the main content; the initializer receives the
         * inflated sub view to wire it up.
         */
        public final Builder setCheckBox(OnContentInflatedListener initializer) {
            this.subLayoutRes = R.layout.dialog_app_china_content_sub_checkbox;
            this.subInitializer = initializer;
            return this;
        }

        /**
         * 创建对话框但不显示，在非UI线程中调用会等待UI线程创建完成之后再返回；Activity已结束时返回null
         */
        public final MessageDialog create() {
            // A finishing activity cannot host the dialog, so null is returned and callers must
            // check for it.
            if (activity.isFinishing()) {
                Log.e("SelroVanDialog", "activity is finished");
                return null;
            }

            // A one-element array lets the posted Runnable hand its result back to this thread.
            final MessageDialog[] result = new MessageDialog[1];

            // Off the main thread, the same create is posted to the main looper, where it takes
            // the direct path, and the caller waits on the latch. If the wait is interrupted, the
            // post is removed and result[0] may still be null.
            if ((Looper.myLooper() == null) || (Looper.myLooper() != Looper.getMainLooper())) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final Runnable runnable = new Runnable() {
                    public final void run() {
                        MessageDialog messageDialog = create();
                        result[0] = messageDialog;
                        countDownLatch.countDown();
                    }
                };

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);

                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.removeCallbacks(runnable);
                }

                return result[0];
            }


            // Title, message and content layout go through the dialog's own setters; the rest is
            // copied into package fields that onCreate reads later.
            MessageDialog messageDialog = new MessageDialog(activity, theme);

            messageDialog.setTitle(this.title);
            messageDialog.titleLayoutRes = this.titleLayoutRes;
            messageDialog.titleInitializer = this.titleInitializer;
            messageDialog.setMessage(this.message);
            messageDialog.customLayoutRes = this.customLayoutRes;
            messageDialog.customInitializer = this.customInitializer;
            messageDialog.setContentLayout(this.contentLayoutRes, this.contentInitializer);
            messageDialog.subLayoutRes = this.subLayoutRes;
            messageDialog.subInitializer = this.subInitializer;
            messageDialog.listAdapter = this.listAdapter;
            messageDialog.itemListener = this.itemListener;
            messageDialog.confirmText = this.confirmText;
            messageDialog.confirmListener = this.confirmButtonListener;
            messageDialog.cancelText = this.cancelText;
            messageDialog.cancelListener = this.cancelButtonListener;
            messageDialog.setCancelable(this.cancelable);
            if (this.cancelable) {
                messageDialog.setCanceledOnTouchOutside(true);
            }
            messageDialog.setOnCancelListener(this.cancelListener);
            messageDialog.setOnDismissListener(this.dismissListener);
            messageDialog.setOnKeyListener(this.keyListener);
            // The show listener is attached only when one was set and the platform is API 8 or
            // later.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && (showListener != null)) {
                messageDialog.setOnShowListener(showListener);
            }

            result[0] = messageDialog;

            return result[0];
        }

        /**
         * 可以在非UI线程中调用，但是会让调用线程等待对话框完全显示出来
         */
        public final MessageDialog show() {
            // Same thread hop as create, but the posted task also shows the dialog, so the caller
            // returns only after show has run on the main thread. Null comes back if the activity
            // was finishing or the wait was interrupted first.
            if ((Looper.myLooper() == null) || (Looper.myLooper() != Looper.getMainLooper())) {
                final MessageDialog[] result = new MessageDialog[1];
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final Runnable runnable = new Runnable() {
                    public final void run() {
                        MessageDialog messageDialog = create();
                        if (messageDialog != null) {
                            messageDialog.show();
                        }
                        result[0] = messageDialog;
                        countDownLatch.countDown();
                    }
                };

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);

                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.removeCallbacks(runnable);
                }

                return result[0];
            } else {
                MessageDialog messageDialog = create();
                if (messageDialog != null) {
                    messageDialog.show();
                }
                return messageDialog;
            }
        }
    }

    /**
     * Reads widthPixels from the display metrics and returns 90 percent of it, truncated: a
     * 1080-pixel-wide screen gives 972.
     */
    public static int getDialogWidth(Context activity) {
        float density = activity.getResources().getDisplayMetrics().widthPixels;
        return (int) (density * 0.90F);
    }
}
