/*
 * Reports a task's status to "redenvelope.task.status.update.auth" together with an MD5 check
 * value computed over the status, the task id and the uid.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.feature.RedPacketCache;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;

public class DoTaskRequest extends SelroVanRequest {
	@SerializedName("task_id")
	private long taskId;
	@SerializedName("uid")
	private String uid;
	@SerializedName("status")
	private int status;
	@SerializedName("auth_code")
	private String authCode;

	public DoTaskRequest(Context context, long taskId, int done, ResponseListener<BaseResponse> callback) {
		super(context, "redenvelope.task.status.update.auth", callback);
		this.taskId = taskId;
		// The uid is read from RedPacketCache.getHongbao once, when the request is built.
		this.uid = RedPacketCache.getHongbao(context);
		this.status = done;
		// The hashed text is status, task id and uid joined with no separator. For done 1, taskId
		// 42 and uid "u7" it is "142u7", and a null uid would add the text "null".
		this.authCode = Md5Utils.md5Hex(String.valueOf(done) + taskId + this.uid);

	}

	@Override
	public final Object parseResponse(String response) throws JSONException {
		return BaseResponse.parseStatus(response);
	}

}
