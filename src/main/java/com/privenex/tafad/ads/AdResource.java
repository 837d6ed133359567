/*
 * Holds one ad's fields, mostly strings that start empty plus an integer type and status, and
 * turns them into a JSONObject. Title, subtitle and description are cut to fixed character caps on
 * the way out. The key identifies the ad elsewhere: AdsPool drops duplicates by it, and AdsManager
 * matches approvals against it.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;
import com.privenex.taflib.helpers.LogHelper;

import org.json.JSONObject;

public class AdResource extends BaseEntity {
    /**
     * Character caps applied in toJson: title and subtitle keep 100 characters, description keeps
     * 1000.
     */
    private static final int TITLE_MAX_SIZE = 100;
    private static final int SUBTITLE_MAX_SIZE = 100;
    private static final int DESCRIPTION_MAX_SIZE = 1000;
    private static final int ICON_URL_MAX_SIZE = 1000;
    private static final int IMAGE_URL_MAX_SIZE = 1000;
    private static final int KEY_MAX_SIZE = 1000;

    /**
     * Fields start as empty strings rather than null, so toJson writes every key unless a setter
     * stores null.
     */
    private String mId = "";
    private String mTitle = "";
    private String mSubtitle = "";
    private String mDescription = "";
    private String mIconUrl = "";
    private String mImageUrl = "";
    private String mTargetUrl = "";
    private String mProviderKey = "";
    /**
     * Type and status both start at 1 and are written to JSON without a null check.
     */
    private int mAdType = 1;
    private int mAdStatus = 1;

    private String mKey = "";

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getProviderKey() {
        return mProviderKey;
    }

    public void setProviderKey(String providerKey) {
        mProviderKey = providerKey;
    }

    public int getType() {
        return mAdType;
    }

    public void setType(int type) {
        this.mAdType = type;
    }

    /**
     * Skips null fields and writes the rest under short names such as "target" and "icon". If a
     * put throws, the exception is logged and the partly filled object is returned.
     */
    public JSONObject toJson(){
        JSONObject  object = new JSONObject();
        try {
            if (mKey != null) {
                object.put("key", mKey);
            }
            if (mTitle != null) {
                // Math.min keeps substring inside the string: a 40-character title stays whole,
                // and a 250-character title becomes its first 100.
                object.put("title", mTitle.substring(0, Math.min(mTitle.length(), TITLE_MAX_SIZE)));
            }
            if (mSubtitle != null) {
                object.put("subtitle", mSubtitle.substring(0, Math.min(mSubtitle.length(), SUBTITLE_MAX_SIZE)));
            }
            if (mTargetUrl != null) {
                object.put("target", mTargetUrl);
            }
            if (mDescription != null) {
                object.put("description", mDescription.substring(0, Math.min(mDescription.length(), DESCRIPTION_MAX_SIZE)));
            }
            if (mIconUrl != null) {
                object.put("icon", mIconUrl);
            }
            if (mImageUrl != null)
                object.put("image", mImageUrl);

            object.put("type", mAdType);
            object.put("status", mAdStatus);
            if (mProviderKey != null) {
                object.put("providerKey", mProviderKey);
            }
        }
        catch(Exception e) {
            LogHelper.logx(e);
        }
        return object;
    }

    /**
     * Prints only title, target URL and status, each on its own line.
     */
    public String toString(){
        String s= "";
        s+= "Title : " + mTitle+"\n";
        s+= "Target : " + mTargetUrl+"\n";
        s+= "Status : " + mAdStatus+"\n";

        return s;
    }
}
