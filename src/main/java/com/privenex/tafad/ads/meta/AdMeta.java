/*
 * Holds a copy-on-write list of ad fields that the constructor creates empty.
 */
package com.privenex.tafad.ads.meta;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdMeta {
    private List<Object> mAdFields;

    public AdMeta() {
        mAdFields = new CopyOnWriteArrayList<>();
    }



}
