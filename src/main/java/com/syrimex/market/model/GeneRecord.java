/*
 * Builds an id and name pair from a JSON object; a missing id reads as 0 and a missing name as an
 * empty string.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.BaseModel;

import org.json.JSONObject;

public class GeneRecord extends BaseModel {
    public int id;
    public String name;

    public static GeneRecord parseJson(JSONObject jsonObject){
        GeneRecord record = new GeneRecord();

        record.id = jsonObject.optInt("id");
        record.name = jsonObject.optString("name");

        return  record;
    }
}
