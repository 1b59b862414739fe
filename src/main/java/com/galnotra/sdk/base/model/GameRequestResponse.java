/*
 * Holds one page of game requests parsed from a JSON reply: "to_data" and "from_data" lists of
 * Data entries, their total counts, and the page size. The static parse methods are the only
 * builders. The String form returns null for empty text or malformed JSON, and the JSONObject form
 * returns null unless "total_to_count", "total_from_count" and "per_page" are all present. The
 * page index is not read from JSON, so the caller must set it through setPageIndex before the
 * hasNext checks give a meaningful answer.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of game requests sent to and received from other users.
 */
public class GameRequestResponse implements Serializable {
    private List<Data> toDataItems = new ArrayList<>();
    private List<Data> fromDataItems = new ArrayList<>();

    private int pageSize = 0;
    /**
     * Stays 0 until setPageIndex is called; parse never sets it.
     */
    private int pageIndex = 0;
    private int toDataTotalCount = 0;
    private int fromDataTotalCount = 0;

    /**
     * Returns this so the call can chain after parse, although parse itself may return null.
     */
    public GameRequestResponse setPageIndex(int index){
        this.pageIndex = index;
        return this;
    }

    public static GameRequestResponse parse(String json){
        if(TextUtils.isEmpty(json)){
            return null;
        }
        GameRequestResponse trunk = null;
        try {
            trunk = parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trunk;
    }

    public int getPageSize(){
        return this.pageSize;
    }

    public int getToDataTotalCount(){
        return this.toDataTotalCount;
    }

    public int getFromDataTotalCount(){
        return this.fromDataTotalCount;
    }

    /**
     * Treats pageIndex as the number of pages fetched so far. With pageSize 20, pageIndex 2 and a
     * total of 45, 40 < 45 gives true; at pageIndex 3, 60 ≥ 45 gives false. If pageIndex is left
     * at 0, the result is true whenever the total is above 0.
     */
    public boolean toDataHasNext(){
        return ((pageSize*pageIndex)<toDataTotalCount);
    }

    public boolean fromDataHasNext(){
        return ((pageSize*pageIndex)<fromDataTotalCount);
    }

    /**
     * Returns a new list, so changes to it do not touch this response; the Data objects inside are
     * shared, not copied.
     */
    public List <Data> getToDataList(){
        List <Data> datas = new ArrayList<>();
        datas.addAll(toDataItems);
        return datas;
    }

    public List <Data> getFromDataList(){
        List <Data> datas = new ArrayList<>();
        datas.addAll(fromDataItems);
       return datas;
    }

    public static GameRequestResponse parse(JSONObject json){
        if(json!=null && json.has("total_to_count") && json.has("total_from_count") && json.has("per_page")){
            GameRequestResponse result = new GameRequestResponse();
            // optInt gives 0 when a value cannot be read as an int, and a pageSize of 0 makes both
            // hasNext checks true whenever their totals are positive.
            result.pageSize = json.optInt("per_page");
            result.toDataTotalCount = json.optInt("total_to_count");
            result.fromDataTotalCount = json.optInt("total_from_count");

            if(json.has("to_data")){
                JSONArray toDataJsonArray = json.optJSONArray("to_data");
                if(toDataJsonArray!=null){
                    for(int i=0;i<toDataJsonArray.length();i++){
                        // optJSONObject returns null for entries that are not objects, and
                        // Data.parse rejects those, so such entries are dropped and the list can
                        // be shorter than the array.
                        JSONObject itemJsonObject = toDataJsonArray.optJSONObject(i);
                        Data data = Data.parse(itemJsonObject);
                        if(data!=null){
                            result.toDataItems.add(data);
                        }
                    }
                }
            }

            if(json.has("from_data")){
                JSONArray fromDataJsonArray = json.optJSONArray("from_data");
                if(fromDataJsonArray!=null){
                    for(int i=0;i<fromDataJsonArray.length();i++){
                        JSONObject itemJsonObject = fromDataJsonArray.optJSONObject(i);
                        Data data = Data.parse(itemJsonObject);
                        if(data!=null){
                            result.fromDataItems.add(data);
                        }
                    }
                }
            }
            return result;
        }
        return null;
    }

    public static class Data implements Serializable{
        /**
         * uid : user id
         * ext : extra data
         * created_time : date and time in yyyy-MM-dd'T'HH:mm:ssZ format
         */
        public long uid;
        /**
         * Stays 0 when "created_time" is absent or cannot be parsed.
         */
        public long createtime; // milliseconds since epoch
        public String ext;

        public static Data parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Data data = null;
            try {
                data = parse(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        public static Data parse(JSONObject json) {
            // An entry needs "uid" to be kept; ext stays null when it is absent.
            if(json!=null && json.has("uid")){
                Data item = new Data();
                item.uid = json.optLong("uid");
                if(json.has("ext")){
                    item.ext = json.optString("ext");
                }
                if(json.has("created_time")){
                    // A new formatter is made for each call because SimpleDateFormat is not
                    // thread-safe; the Z pattern expects an RFC 822 offset such as +0800, and on a
                    // ParseException createtime keeps its 0.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date createdTime;
                    try {
                        createdTime = sdf1.parse(json.optString("created_time"));
                        item.createtime = createdTime.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return item;
            }
            return null;
        }
    }
}
