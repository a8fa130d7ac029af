/*
 * Hosts the share-history page. onCreate puts an AnyShareHistoryFragment into the fragment
 * container. onToolbarAttached adds a "clear history" menu item whose click opens a confirmation
 * dialog. The dialog's content follows the history type the fragment has selected at that moment:
 * for received history (257) it adds a checkbox that reads and writes deleteFileChecked.
 * Confirming clears the matching page of the fragment and passes that flag. The item is hidden by
 * updateClearMenu as soon as it is added.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.fragment.AnyShareHistoryFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageHistoryDisabled
public class AnyShareHistoryActivity extends BaseActivity2{
    /**
     * Set in onCreate and read by the dialog callbacks, so the menu click relies on onCreate
     * having run first.
     */
    AnyShareHistoryFragment fragment;
    public SimpleMenu clearMenu;
    /**
     * Starts true and lives as long as the activity, so the checkbox reopens in the state last
     * chosen; the confirm handler passes the current value for either history type.
     */
    boolean deleteFileChecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);
        setTitle(R.string.title_any_share_history);

        fragment = new AnyShareHistoryFragment();
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // transaction may be lost in that case instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, fragment).commitAllowingStateLoss();
    }

    /**
     * Hides the clear item unconditionally; clearMenu is only created in onToolbarAttached, so
     * calling this before the toolbar is attached throws a NullPointerException.
     */
    public final void updateClearMenu(){
        clearMenu.setVisible(false);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // The item is built here rather than in onCreate because it needs the toolbar to attach
        // to.
        clearMenu = new SimpleMenu(getBaseContext());
        clearMenu.setTextRes(R.string.menu_clear_history).setClickListener(
                new SimpleMenu.ItemClickListener() {
                    @Override
                    public void onClick(SimpleMenu simpleMenu) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(com.syrimex.market.activity.AnyShareHistoryActivity.this);
                        builder.setTitle2(R.string.warning);
                        // 257: received history, 256: sent history
                        if (257 == fragment.getSelectedHistoryType()) {
                            builder.setMessage(R.string.delete_apk_file_zeroflow_receive);
                            // The checkbox is only added for received history; for sent history
                            // the dialog shows just the message.
                            builder.setCheckBox(new MessageDialog.OnContentInflatedListener() {
                                @Override
                                public void initView(View contentView) {
                                    CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_dialogContent);
                                    checkBox.setChecked(deleteFileChecked);
                                    checkBox.setText(R.string.delete_apk_file);
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                            // Stored on the activity, not the dialog, so the
                                            // confirm handler and the next dialog see the latest
                                            // choice.
                                            deleteFileChecked = isChecked;
                                        }
                                    });
                                }
                            });

                        } else {
                            builder.setMessage(R.string.delete_apk_file_zeroflow_send);
                        }
                        // The dialog cannot be dismissed by back or outside taps, only by its
                        // buttons.
                        builder.cancelable = false;
                        builder.setConfirmButton(R.string.ok, new MessageDialog
                                .OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View v) {
                                AnyShareHistoryFragment historyFragment = fragment;
                                boolean deleteFile = deleteFileChecked;
                                // The type is read again at confirm time; if the matching page is
                                // null nothing is cleared, but the confirm event is still sent.
                                if (257 == historyFragment.getSelectedHistoryType() && historyFragment.receivePage != null) {
                                    historyFragment.receivePage.clearItems(deleteFile);
                                } else if (256 == historyFragment.getSelectedHistoryType() && historyFragment.sendPage != null) {
                                    historyFragment.sendPage.clearItems(deleteFile);
                                }
                                StatFactory.createEvent("share_history_clear_dialog_confirm_click").send(AnyShareHistoryActivity.this);
                                return false;
                            }
                        });
                        builder.setCancelButton(R.string.cancel);
                        builder.show();
                        // Sent on every menu click, whether or not the user later confirms.
                        StatFactory.createEvent("share_history_menu_clear_click").send(AnyShareHistoryActivity.this);
                    }
                });
        toolbar.addMenuItem(clearMenu);
        updateClearMenu();
    }

    @Override
    public final void scrollToTop() {

    }

}
