/*
 * Shows the signed-in user's inbox, or the local system messages when no one is signed in, as a
 * paged list. loadData reads the newest local message id on a background thread and sends it with
 * the account ticket in a RefreshMessageListRequest. On success or on error, RefreshTask then
 * reloads page 1 and a total count from the local `messages` table and calls beginExternalProcess.
 * Loading more pages, tapping, long-press deleting and clearing all change the shared `messages`
 * list and the same database that `messageDao` holds. Each of these then redraws through
 * refreshList or RefreshTask. The database is closed in onDestroy.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.activity.MessageDetailActivity;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.MessageItemFactory;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.DelectBatchRequest;
import com.syrimex.market.net.request.DelectMessageRequest;
import com.syrimex.market.net.request.ReadMessageRequest;
import com.syrimex.market.net.request.RefreshMessageListRequest;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 消息页
 */
@PageName(value = "messageCenter")
public class MessageListFragment extends SelroVanFragment implements MessageItemFactory.MessageClickListener, OnListLoadMoreListener {
    private HintView hintView;
    private ListView listView;
    private boolean hasData;
    private ArrayList<InboxMessage> messages;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Holds the account ticket, not a user name, and is sent as the user id in every server
     * request; it stays empty when no one was signed in at onCreate.
     */
    String userId = "";
    /**
     * One-based page number; RefreshTask resets it to 1 and onLoadMore increments it before
     * querying, so the first load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Row count written by RefreshTask; showData compares it with 20 to decide whether paging is
     * offered.
     */
    private int totalCount;
    /**
     * The account's userName, used as the SQL `receiver` parameter; null when no one was signed in
     * at onCreate.
     */
    String receiver;
    MessageDao messageDao;
    /**
     * At most one delete popup is kept; a new long-press dismisses the previous one first.
     */
    PopupWindow popupWindow;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLazyLoadEnabled(true);
        if (AccountManager.isLoggedIn(getHostActivity())) {
            userId = AccountManager.loadAccount(getHostActivity()).ticket;
            receiver = AccountManager.loadAccount(getHostActivity()).userName;
        }
        // The DAO is created once per fragment and shared by every task below; onDestroy closes
        // its database.
        messageDao = new MessageDao(getHostActivity());
    }

    @Override
    public final void onViewStateRestored(final View view, final Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);
        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);
        if (!isViewReady()) {
            hintView.newLoadingBuilder().show();
        }
    }

    @Override
    public final boolean isViewReady() {
        return messages != null;
    }

    @Override
    public final void loadData() {
        hintView.newLoadingBuilder().show();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                if (getHostActivity() == null) {
                    return null;
                }
                String threadId;
                // Signed-out users sync from their latest self message id, while signed-in users
                // sync from the latest id addressed to `receiver`.
                if (!AccountManager.isLoggedIn(getHostActivity())) {
                    threadId = messageDao.getLatestSelfMessageId();
                } else {
                    threadId = messageDao.getLatestIdForReceiver(receiver);
                }
                return threadId;
            }

            @Override
            protected void onPostExecute(final String threadId) {
                if (getHostActivity() == null) {
                    return;
                }
                // Both callbacks run RefreshTask on page 1, so local messages still appear when
                // the sync request fails.
                new RefreshMessageListRequest(getHostActivity(), userId, threadId, new ResponseListener<Integer>() {
                    @Override
                    public void onSuccess(Integer response) {
                        new RefreshTask().execute(1);
                    }

                    @Override
                    public void onError(RequestError error) {
                        new RefreshTask().execute(1);
                    }
                }).commitFor(MessageListFragment.this);
            }
        }.execute();
    }

    @Override
    public final void showData() {
        hasData = messages != null && !messages.isEmpty();
        updateToolbar();

        if (hasData) {
            adapter = new me.evdanor.adapter.ItemListAdapter(messages);
            adapter.addFactory(new MessageItemFactory(this));
            // The load-more factory is registered only when more than 20 rows exist. Otherwise
            // adapter.setNoMore(true) is called in its place.
            if (totalCount > 20) {
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(this));
            } else {
                adapter.setNoMore(true);
            }
            listView.setAdapter(adapter);
            hintView.hide(false);
        } else {
            hintView.newEmptyBuilder(getString(R.string.empty_message)).show();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onVisibilityUpdated(boolean newVisible, boolean isPager) {
        super.onVisibilityUpdated(newVisible, isPager);
        updateToolbar();
    }

    /**
     * Acts only when the host activity implements ToolbarHost and returns a toolbar; the toolbar
     * shows only while the page is visible to the user and has rows.
     */
    private void updateToolbar() {
        FragmentActivity activity = getHostActivity();
        if (activity instanceof ToolbarHost) {
            SimpleMenu toolbar2 = ((ToolbarHost) activity).getToolbar2();
            if (toolbar2 == null) {
                return;
            }

            toolbar2.setVisible(userVisibleController.isVisibleToUser() && hasData);

            if (toolbar2.visible) {
                // The clear-all item opens a confirm dialog; the cancel button only logs a
                // statistics event.
                toolbar2.addItem(new SimpleMenu.ItemClickListener() {
                    @Override
                    public void onClick(SimpleMenu item) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(getHostActivity());
                        builder.setTitle2(R.string.title_messageCenter_dialog_clear);
                        builder.setMessage(R.string.message_messageCenter_clear);
                        builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View button) {
                                StatFactory.createEventBuilder("event_message_center")
                                        .addParam("message_clear_all", "cancle")
                                        .send(button.getContext());
                                return false;
                            }
                        });
                        builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View button) {
                                // The progress dialog is shown before branching, and each outcome
                                // dismisses it.
                                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_messageCenter_progress_deleting));
                                // Signed-in users must get a true response from the server batch
                                // delete before local rows are cleared; signed-out users clear
                                // local rows at once.
                                if (AccountManager.isLoggedIn(getHostActivity())) {
                                    new DelectBatchRequest(getHostActivity(), userId, new ResponseListener<Boolean>() {
                                        @Override
                                        public void onError(RequestError error) {
                                            progressDialog.dismiss();
                                            ToastUtils.showToast(getHostActivity(), R.string.request_clear_all_message_failed);
                                        }

                                        @Override
                                        public void onSuccess(Boolean response) {
                                            if (response) {
                                                progressDialog.dismiss();
                                                new ClearAllTask().execute();
                                                StatFactory.createEventBuilder("event_message_center")
                                                        .addParam("message_clear_all", "success")
                                                        .send(getHostActivity());
                                            } else {
                                                progressDialog.dismiss();
                                                ToastUtils.showToast(getHostActivity(), R.string.request_clear_all_message_failed);
                                                StatFactory.createEventBuilder("event_message_center")
                                                        .addParam("message_clear_all", "failed")
                                                        .send(getHostActivity());
                                            }
                                        }
                                    }).commitFor(MessageListFragment.this);
                                } else {
                                    progressDialog.dismiss();
                                    new ClearAllTask().execute();
                                    StatFactory.createEventBuilder("event_message_center")
                                            .addParam("message_clear_all", "success")
                                            .send(getHostActivity());
                                }

                                return false;
                            }
                        });
                        builder.show();
                    }
                });
            }
        }
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter listAdapter) {
        pageIndex++;
        new LoadPageTask().execute(pageIndex);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closes the database shared by the DAO and every task in this class.
        messageDao.database.close();
    }

    @Override
    public final void onMessageClick(final InboxMessage message) {
        if (message.type == 2) {
            new ReadMessageRequest(getHostActivity(), userId, message.id, new ResponseListener<Boolean>() {
                @Override
                public void onError(RequestError error) {

                }

                @Override
                public void onSuccess(Boolean response) {

                }
            }).commitFor(MessageListFragment.this);
        }
        StatFactory.createEventBuilder("event_message_center")
                .addParam("message_item_click", "message_item_click")
                .send(getHostActivity());
        new MarkReadTask().execute(message);
        startActivityForResult(MessageDetailActivity.createIntent(getHostActivity(), message), 109);
    }

    /**
     * Reuses the existing adapter and only notifies it, so `messages` must be non-null and be the
     * list the adapter was built on.
     */
    private void refreshList() {
        hasData = messages.size() > 0;
        updateToolbar();

        if (hasData) {
            adapter.notifyDataSetChanged();
        } else {
            hintView.newEmptyBuilder(getString(R.string.empty_message)).show();
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the id under the int extra "message"; every entry with that id
        // is removed before the list redraws.
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            int messageId = data.getExtras().getInt("message");
            // The explicit iterator removes entries during the loop without a
            // ConcurrentModificationException.
            for (Iterator<InboxMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
                InboxMessage msg = iterator.next();
                if (msg.id == messageId) {
                    iterator.remove();
                }
            }
            refreshList();
        }
    }

    @Override
    public final void onMessageLongClick(final InboxMessage message, View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View contentView = View.inflate(getHostActivity(), R.layout.popup_msg_delect, null);
        RelativeLayout deletelayout = (RelativeLayout) contentView.findViewById(R.id.msg_delect_popup_layout);
        // The popup is 58 by 42 dp and does not take focus.
        popupWindow = new PopupWindow(contentView, DensityUtil.dpToPx(getHostActivity(), 58), DensityUtil.dpToPx(getHostActivity(), 42), false);
        // A background drawable is set along with outside-touchable so that touches outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        deletelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                final ProgressDialog progressDialog = showMessageDialog(getString(R.string.message_messageCenter_progress_deleting));
                // Type 2 messages must be deleted on the server first, and the local delete runs
                // only on a true response; other types are deleted locally at once.
                if (message.type == 2) {
                    new DelectMessageRequest(getHostActivity(), userId, message.id, new ResponseListener<Boolean>() {

                        @Override
                        public void onSuccess(Boolean response) {
                            if (response) {
                                // DeleteMessageTask dismisses the progress dialog after the row
                                // leaves the list.
                                new DeleteMessageTask(progressDialog).execute(message);
                                StatFactory.createEventBuilder("event_message_center")
                                        .addParam("message_long_click_delect", message.type + "-success")
                                        .send(getHostActivity());
                            } else {
                                progressDialog.dismiss();
                                ToastUtils.showToast(getHostActivity(), R.string.request_delect_message_failed);
                                StatFactory.createEventBuilder("event_message_center")
                                        .addParam("message_long_click_delect", message.type + "-failed")
                                        .send(getHostActivity());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            progressDialog.dismiss();
                            ToastUtils.showToast(getHostActivity(), R.string.request_delect_message_failed);
                        }
                    }).commitFor(MessageListFragment.this);
                } else {
                    new DeleteMessageTask(progressDialog).execute(message);
                    StatFactory.createEventBuilder("event_message_center")
                            .addParam("message_long_click_delect", message.type + "-success")
                            .send(getHostActivity());
                }
            }
        });
        // The x offset centres the 58 dp popup on the row, and the y offset lifts it above the row
        // by 21 dp. For example, a 600 px wide row at density 2 gives 300 - 58 = 242 px.
        popupWindow.showAsDropDown(view, view.getWidth() / 2 - DensityUtil.dpToPx(getHostActivity(), 29),
                -view.getHeight() - DensityUtil.dpToPx(getHostActivity(), 21));
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    /**
     * Implemented by the host activity to expose the toolbar that updateToolbar fills.
     */
    public interface ToolbarHost {
        SimpleMenu getToolbar2();
    }

    /**
     * Reloads the page given as its parameter into `messages` on a background thread, then
     * recomputes `totalCount` and resets `pageIndex`.
     */
    final class RefreshTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            if (getHostActivity() == null) {
                return null;
            }

            if (AccountManager.isLoggedIn(getHostActivity())) {
                messages = messageDao.getReceiverMessagesPage(receiver, params[0]);
                int count = 0;
                // Counts the rows that are not deleted and are of type 0 or 1 or addressed to
                // `receiver`. This is the same set that ClearAllTask marks deleted for signed-in
                // users.
                Cursor cursor = messageDao.database.rawQuery(
                        "SELECT count(id) FROM messages WHERE (type= 0 or type= 1 or receiver=?) and statusDelete!=1",
                        new String[]{String.valueOf(receiver)});
                if (cursor != null) {
                    // A count query returns one row, so the loop leaves that value in `count`,
                    // which stays 0 if there is no cursor.
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
                totalCount = count;
            } else {
                messages = messageDao.getMessagesPage(params[0]);
                totalCount = messageDao.countSystemMessages();
            }
            // Resetting here means paging after a reload restarts at page 2.
            pageIndex = 1;
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            if (getHostActivity() == null) {
                return;
            }

            // Skipped when the host activity is gone, so nothing reaches the views after
            // detachment.
            beginExternalProcess();
        }
    }

    /**
     * Fetches one further page for load-more and appends it to the existing adapter.
     */
    final class LoadPageTask extends AsyncTask<Integer, Void, ArrayList<InboxMessage>> {
        @Override
        protected ArrayList<InboxMessage> doInBackground(Integer... params) {
            return queryMessages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<InboxMessage> messages) {
            super.onPostExecute(messages);
            if (getHostActivity() == null) {
                return;
            }

            // An empty or null page makes the same setNoMore(true) call that updateViews makes when 20 or
            // fewer rows exist.
            if (messages == null || messages.size() <= 0) {
                adapter.setNoMore(true);
            } else {
                // The raw Collection cast lets the typed message list pass to the adapter's
                // addAll.
                adapter.addAll((Collection) messages);
            }
        }

        private ArrayList<InboxMessage> queryMessages(Integer... params) {
            if (getHostActivity() == null) {
                return null;
            }

            long beginTime = System.currentTimeMillis();
            ArrayList<InboxMessage> tempMessages;
            if (AccountManager.isLoggedIn(getHostActivity())) {
                tempMessages = messageDao.getReceiverMessagesPage(receiver, params[0]);
            } else {
                tempMessages = messageDao.getMessagesPage(params[0]);
            }
            // the page load takes at least 500 ms
            long delay = 500L - (System.currentTimeMillis() - beginTime);
            // Only the remaining time is slept. For example, a 120 ms query sleeps 380 ms, and a
            // 600 ms query does not sleep.
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            return tempMessages;
        }
    }

    /**
     * Marks the message deleted in the database off the main thread, then removes it from the list
     * and refreshes the badge under key 44006.
     */
    final class DeleteMessageTask extends AsyncTask<InboxMessage, Void, InboxMessage> {
        ProgressDialog progressDialog;

        public DeleteMessageTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected InboxMessage doInBackground(InboxMessage... params) {
            if (getHostActivity() == null) {
                return null;
            }

            messageDao.markDeleted(params[0].id);
            return params[0];
        }

        @Override
        protected void onPostExecute(InboxMessage message) {
            super.onPostExecute(message);
            if (getHostActivity() == null) {
                return;
            }

            // The task receives the same object that sits in `messages`, so remove finds it.
            messages.remove(message);
            refreshList();
            progressDialog.dismiss();
            BadgeCounter.refreshCounts(getHostActivity(), 44006);
        }
    }

    /**
     * Writes `statusRead = 1` for the message id directly through the DAO's database. It then sets
     * the same flag on the in-memory object so the row redraws as read.
     */
    final class MarkReadTask extends AsyncTask<InboxMessage, Void, InboxMessage> {

        @Override
        protected InboxMessage doInBackground(InboxMessage... params) {
            if (getHostActivity() == null) {
                return null;
            }

            ContentValues values = new ContentValues();
            values.put("statusRead", 1);
            messageDao.database.update("messages", values, "id=?", new String[]{String.valueOf(params[0].id)});
            return params[0];
        }

        @Override
        protected void onPostExecute(InboxMessage message) {
            super.onPostExecute(message);
            if (getHostActivity() == null) {
                return;
            }
            message.statusRead = 1;
            refreshList();
            BadgeCounter.refreshCounts(getHostActivity(), 44006);

        }
    }

    /**
     * Marks rows deleted in bulk: for signed-in users, rows addressed to `receiver` or of type 0
     * or 1, and for signed-out users, only type 0. The updated row count is returned for the
     * toast.
     */
    final class ClearAllTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (getHostActivity() == null) {
                return null;
            }
            int count;
            if (AccountManager.isLoggedIn(getHostActivity())) {
                ContentValues values = new ContentValues();
                values.put("statusDelete", 1);
                count = messageDao.database.update("messages", values, "receiver=? or type=? or type=?",
                        new String[]{String.valueOf(receiver), "0", "1"});
            } else {
                ContentValues values = new ContentValues();
                values.put("statusDelete", 1);
                count = messageDao.database.update("messages", values, "type=?", new String[]{"0"});
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (getHostActivity() == null) {
                return;
            }

            super.onPostExecute(count);

            // Nulling the list makes isViewReady false until RefreshTask has reloaded page 1.
            messages = null;
            new RefreshTask().execute(1);
            ToastUtils.showToast(getHostActivity(), getString(R.string.toast_messageCenter_delete_result, count));
            BadgeCounter.refreshCounts(getHostActivity(), 44006);

        }
    }

}
