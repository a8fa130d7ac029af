package com.syrimex.market.net.response;

import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of the account calls (login, register, password reset, profile changes):
 * {"resultid":0, "message":"", "data":Account}. accountInfo and resultCode are data and code under
 * the names some callers use.
 */
public class AccountLoginParser extends BaseResponse<AccountInfo> {
    public AccountInfo accountInfo;
    public int resultCode;

    public static AccountLoginParser parse(String jsonString) throws JSONException {
        if (JsonUtil.isEmptyJson(jsonString)) {
            return null;
        }
        JSONObject jsonObject = new NullSafeJsonObject(jsonString);
        AccountLoginParser parser = new AccountLoginParser();
        parser.parseHeader(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            parser.data = AccountInfo.fromJson(data, null);
        }
        parser.accountInfo = parser.data;
        parser.resultCode = parser.code;
        return parser;
    }

    /**
     * Takes a reply already parsed as a BaseResponse whose data is the account.
     */
    public static AccountLoginParser fromResponse(BaseResponse response) {
        if (response == null) {
            return null;
        }
        AccountLoginParser parser = new AccountLoginParser();
        parser.copyFrom(response);
        parser.accountInfo = parser.data;
        parser.resultCode = parser.code;
        return parser;
    }
}
