/*
 * Developer action that, on click, reads the largest message id, inserts ten test inbox messages
 * with the next ten ids, closes the DAO's database, refreshes badge counts and shows a success
 * toast. It takes no input and has no description text.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.util.ToastUtils;

/**
 * 增加十条未读消息
 */
public final class AddUnreadMessagesItem extends DeveloperTestItem {
    private Context context;

    public AddUnreadMessagesItem(Context context) {
        this.context = context;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        MessageDao messageDao = new MessageDao(context);
        // Stays 0 if the query returns no cursor, so the inserted ids would then be 1 to 10.
        int maxId = 0;
        Cursor cursor = messageDao.database.rawQuery("SELECT MAX(id) from messages", null);
        if (cursor != null) {
            // Each row overwrites maxId, so the value kept is the last row's first column.
            while (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
            }
            cursor.close();
        }

        // Ids run from maxId+1 to maxId+10: with a current maximum of 57, the new messages get ids
        // 58 to 67.
        for (int offset = 1; offset <= 10; offset++) {
            messageDao.insert(InboxMessage.createTestMessage(maxId + offset));
        }
        // Runs only after all ten inserts have been made through the same messageDao.
        messageDao.database.close();

        // Runs after the rows are written and the database is closed; 44006 is passed exactly as
        // given.
        BadgeCounter.refreshCounts(context, 44006);

        ToastUtils.showToast(context, "添加成功");
    }

    @Override
    public final String getTitle() {
        return "增加10条未读消息";
    }

    @Override
    public final CharSequence getDescription() {
        return null;
    }
}
