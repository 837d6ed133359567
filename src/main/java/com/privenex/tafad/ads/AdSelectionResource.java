/*
 * Wraps one ad key that is sent to the ad server for approval. It serializes to a JSONObject with
 * a single "key" field.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;
import com.privenex.taflib.helpers.LogHelper;

import org.json.JSONObject;

public class AdSelectionResource extends BaseEntity {
    /**
     * Stays null when the no-argument constructor is used. JSONObject.put with a null value
     * removes the name, so toJson then returns an empty object.
     */
    private String mKey = null;
    public AdSelectionResource(){

    }
    public AdSelectionResource(String key){
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try{
            object.put("key", mKey);
        }
        catch(Exception e){
            LogHelper.logx(e);
        }
        return object;
    }
    public String toString(){
        String s= "Key : " + mKey+"\n";
        return s;
    }
}
