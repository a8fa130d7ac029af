/*
 * Builds a "client.task" request for one task, identified by type and id, and turns the reply into
 * an UpdateNotice through UpdateNotice.parseJson. Only when the task type is 1 does the
 * constructor also attach a JSON array built from LocalAppDao.getNotIgnoredForever and the account
 * ticket from AccountManager. For any other type, packages and ticket stay null.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.model.UpdateNotice;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全自动推送请求详细信息(包含升级请求)
 */
public class DumpTaskDetailRequest extends SelroVanRequest {

    @SerializedName("taskType")
    private int taskType;// 任务参数，类型1：即升级
    @SerializedName("id")
    private int taskId;
    @SerializedName("packages")
    private JSONArray packages;
    @SerializedName("ticket")
    private String ticket;

    public DumpTaskDetailRequest(Context context, int taskType, int taskId, ResponseListener<UpdateNotice> listener) {
        super(context, "client.task", listener);
        this.taskType = taskType;
        this.taskId = taskId;
        // Type 1 is the only case that gathers local app data; any other type carries just the
        // type and id.
        if (taskType == 1) {
            ArrayList<LocalAppInfo> list = LocalAppDao.getNotIgnoredForever(context);
            JSONArray array = new NullSafeJsonArray();
            // A null or empty list still reaches the assignment below, so type 1 always ends up
            // with an array, possibly an empty one.
            if (list != null && list.size() > 0) {
                for (LocalAppInfo localAppInfo : list) {
                    // Null entries are skipped. An entry whose put throws is logged and left out,
                    // and the loop goes on with the rest.
                    if (localAppInfo != null) {
                        try {
                            JSONObject object = new NullSafeJsonObject();
                            // Each element is one object with "package" taken from the item's
                            // category and "versionCode" taken from its likeCount.
                            object.put("package", localAppInfo.toAppItem().category);
                            object.put("versionCode", localAppInfo.toAppItem().likeCount);
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            packages = array;
            ticket = AccountManager.getTicket(context);
        }
    }

    @Override
    public final Object parseResponse(String responseString) throws JSONException {
        // appContext is inherited from SelroVanRequest and is passed on to the parser.
        return UpdateNotice.parseJson(appContext, responseString);
    }
}
