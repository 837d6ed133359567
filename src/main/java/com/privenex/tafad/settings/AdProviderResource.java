/*
 * Ad-provider record stored in the providers table, holding a key and a priority that never drops
 * below 1.
 */
package com.privenex.tafad.settings;

import com.privenex.tafad.db.BaseEntity;

public class AdProviderResource extends BaseEntity {

    private String mKey = "";
    private int mPriority = 1;


    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return this.mKey;
    }

    public void setPriority(int priority) {
        // Zero or negative values become 1; for example, -3 is stored as 1.
        mPriority = (priority <= 0) ? 1 : priority;
    }

    public int getPriority() {
        return this.mPriority;
    }

    @Override
    public String toString() {
        String str = "Key : " + mKey + "\n";
        str += "Priority : " + mPriority + "\n";
        return str;
    }
}
