package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.DelectMessageRequest;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

@PageName(value = "messageDetails")
public class MessageDetailActivity extends BaseActivity2 {

    InboxMessage message;
    Context context;

    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private TextView operationView;
    private View bottomShadow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean valid = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            message = (InboxMessage) bundle.getSerializable("message");
            if (message != null) {
                valid = true;
            }
        }
        // Without a message the activity closes before setContentView, so no view field is ever
        // set.
        if (!valid) {
            finish();
            return;
        }

        setContentView(R.layout.activity_message_details);
        setTitle(R.string.title_messageDetail);
        context = this;
        titleView = (TextView) findViewById(R.id.msg_details_title);
        dateView = (TextView) findViewById(R.id.msg_details_date);
        contentView = (TextView) findViewById(R.id.msg_details_content);
        bottomShadow = findViewById(R.id.view_details_bottom_shadow);
        operationView = (TextView) findViewById(R.id.msg_details_operation);

        titleView.setText(message.title);
        // createTime must be a decimal string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException on any other text.
        if (message.createTime != null) {
            dateView.setText(formatDate(Long.parseLong(message.createTime)));
        }

        contentView.setText(message.content);
        // A parse failure is only logged; the visibility check below then decides from whatever
        // props were set.
        if (!TextUtils.isEmpty(message.showPropsJson)) {
            try {
                message.parseShowProps(new NullSafeJsonObject(message.showPropsJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(message.actionPropsJson)) {
            try {
                message.parseActionProps(new NullSafeJsonObject(message.actionPropsJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The action button shows only with at least one show prop and a non-empty actionUrl; its
        // label is the first prop's text.
        if (message.showPropList != null && message.showPropList.size() > 0
                && !TextUtils.isEmpty(message.actionUrl)) {
            bottomShadow.setVisibility(View.VISIBLE);
            operationView.setVisibility(View.VISIBLE);
            operationView.setText(message.showPropList.get(0).value);
            operationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.jump(MessageDetailActivity.this, "" ,"messageDetails");
                    StatFactory.createEventBuilder("event_message_center").addParam("message_detail_jump", "message_detail_jump").send(context);
                }
            });
        } else {
            bottomShadow.setVisibility(View.GONE);
            operationView.setVisibility(View.GONE);
        }
    }


    /**
     * The extra key "message" must match the one read in onCreate.
     */
    public final static Intent createIntent(Context context, InboxMessage message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("message", message);
        return intent;
    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);

        final SimpleMenu deleteItem = new SimpleMenu(getBaseContext()).setTextRes(R.string.delete);
        deleteItem.addItem(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu item) {
                MessageDialog.Builder b = new MessageDialog.Builder(MessageDetailActivity.this);
                b.setTitle2(R.string.title_messageDetail_dialog_delete);
                b.setMessage(R.string.message_messageDetail_dialog_delete);
                b.setCancelButton(R.string.cancel,new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View view) {
                        StatFactory.createEventBuilder("event_message_center").addParam("message_detail_delect", message.type + "-cancle").send(context);
                        return false;
                    }
                });
                b.setConfirmButton(R.string.ok,new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View view) {
                        final ProgressDialog dialog1 = showLoadingDialog(getString(R.string.message_messageCenter_progress_deleting));
                        AccountInfo accountInfo = getFeatureInfo();
                        // Only type 2 messages with a signed-in account are deleted on the server
                        // first; every other case goes straight to local deletion.
                        if (message.type == 2 && accountInfo != null) {
                            new DelectMessageRequest(context, accountInfo.ticket, message.id, new ResponseListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    // The local copy is marked deleted only when the server
                                    // reports true; a false result or a request error leaves it in
                                    // place.
                                    if ((boolean)o) {
                                        new DeleteMessageTask(dialog1).execute(message);
                                        StatFactory.createEventBuilder("event_message_center").addParam("message_detail_delect", message.type + "-success").send(context);
                                    } else {
                                        dialog1.dismiss();
                                        ToastUtils.showToast(context, R.string.request_delect_message_failed);
                                        StatFactory.createEventBuilder("event_message_center").addParam("message_detail_delect", message.type + "-failed").send(context);
                                    }

                                }

                                @Override
                                public void onError(RequestError error) {
                                    dialog1.dismiss();
                                    ToastUtils.showToast(context, R.string.request_delect_message_failed);
                                }
                            }).commitFor(MessageDetailActivity.this);
                        } else {
                            new DeleteMessageTask(dialog1).execute(message);
                            StatFactory.createEventBuilder("event_message_center").addParam("message_detail_delect", message.type + "-success").send(context);
                        }
                        return false;
                    }
                });
                b.show();
            }
        });
        toolbar.addMenuItem(deleteItem);

    }

    /**
     * Marks the message deleted in the local database off the main thread, then dismisses the
     * progress dialog, returns RESULT_OK and finishes.
     */
    final class DeleteMessageTask extends AsyncTask<InboxMessage, Integer, InboxMessage> {

        ProgressDialog progressDialog;

        DeleteMessageTask(ProgressDialog dialog) {
            this.progressDialog = dialog;
        }

        @Override
        protected InboxMessage doInBackground(InboxMessage... params) {
            MessageDao dao = new MessageDao(context);
            dao.markDeleted(params[0].id);
            dao.database.close();
            return params[0];
        }

        @Override
        protected void onPostExecute(InboxMessage message) {
            super.onPostExecute(message);
            progressDialog.dismiss();
            Intent data = new Intent(context, MessageDetailActivity.class);
            // The result reuses the key "message", but here it holds the id, not the InboxMessage
            // the launching intent carried.
            data.putExtra("message", message.id);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The HH pattern is a 24-hour clock: 13:05 prints as 13:05, and time 0 in
     * UTC prints as "1970-01-01 00:00". Returns "" if formatting throws.
     */
    private static String formatDate(long time) {
        Date date = new Date(time);
        String formatTime = "";
        try {
            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            formatTime = dd.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTime;
    }
}
