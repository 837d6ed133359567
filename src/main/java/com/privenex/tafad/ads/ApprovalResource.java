/*
 * Holds one ad's approval record: a key, a numeric status, a list of error strings and a
 * last-update time, exposed through getters and setters and dumped as text by toString. Both
 * constructors run init first, so every field starts non-null, and the keyed constructor then
 * overrides only the key and status.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApprovalResource extends BaseEntity {

    private String mKey;


    private Integer mStatus;

    private List<String> mErrors;

    private Calendar mUpdatedAt;


    public ApprovalResource() {
        init();
    }

    public ApprovalResource(String key, int status) {
        init();
        mKey = key;
        mStatus = status;
    }

    /**
     * Gives a bare instance usable defaults: status 1, an empty error list and the creation time
     * as the update time.
     */
    private void init(){
        mKey = "";
        mStatus = 1;
        mErrors = new ArrayList<>();
        mUpdatedAt = Calendar.getInstance();
    }


    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }


    public void setErrors(List<String> errors) {
        mErrors = errors;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    public Calendar getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Changes the existing Calendar in place instead of replacing it, so a Calendar already
     * obtained from getUpdatedAt also shows the new time.
     */
    public void setUpdatedAt(long timeMillis) {
        mUpdatedAt.setTimeInMillis(timeMillis);
    }

    @Override
    public String toString() {
        String str = "Key : " + mKey + "\n";
        str += "Status : " + mStatus + "\n";
        str += "Errors : " + mErrors.toString() + "\n";
        return str;
    }
}
