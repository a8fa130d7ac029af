/*
 * Asks "tool.recommend" for a recommendation of the given tool type and parses the reply's object
 * data into a MessageItem through BaseResponse.parseObject.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 工具推荐请求
 */
public class ToolsChangeRequest extends SelroVanRequest<MessageItem> {

    @SerializedName("toolType")
    private String toolType;
    

    public ToolsChangeRequest(Context context, String toolType, ResponseListener listener) {
        super(context, "tool.recommend", listener);
        this.toolType = toolType;
    }

	@Override
	public final MessageItem parseResponse(String responseString)
			throws JSONException {
		BaseResponse<MessageItem> response = BaseResponse.parseObject(responseString, new BaseResponse.ObjectParser<MessageItem>() {
			@Override
			public MessageItem parse(JSONObject json) throws JSONException {
				return MessageItem.fromJson(json);
			}
		});
		// The data field is returned as is; unlike TagSearchRequest, no isSuccess check is made
		// before returning it.
		return response.data;
	}
}
