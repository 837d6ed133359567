/*
 * Keeps approved ads grouped by provider key and builds a flat rotation from those groups. The
 * rotation is ordered by provider priority or shuffled, and a wrapping cursor hands ads out one at
 * a time. Callers add ads and then call sortAds; only sortAds changes what getSortedAds and
 * getNextAd return. Every public method is synchronized on the pool.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.providers.AdProviderSelector;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsPool {

    public static String TAG = "AdsPool";

    private Map<String, AdProvider> mProviders;
    private Map<String, List<AdResource>> mGroupedAds;
    private List<AdResource> mSortedAds;
    private Random mRandom;
    /**
     * Selects randomSort instead of simpleSort; it is package-private and starts false.
     */
    boolean mEnableRandomSort = false;
    /**
     * Index of the last ad returned. Starting at -1 makes the first getNextAd return index 0.
     */
    private int mCursor;
    private AdProviderSelector mProviderSelector;

    public AdsPool() {
        mGroupedAds = new ConcurrentHashMap<>();
        mProviders = new ConcurrentHashMap<>();
        mSortedAds = new CopyOnWriteArrayList<>();
        mRandom = new Random();
        mRandom.setSeed(System.currentTimeMillis());
        mCursor = -1;
        mProviderSelector = new AdProviderSelector();
        mEnableRandomSort = false;
    }

    synchronized public void addProvider(AdProvider provider) {
        mProviders.put(provider.getKey(), provider);
    }

    synchronized public void reset() {
        mProviders.clear();
        mGroupedAds.clear();
        mSortedAds.clear();
        mCursor = -1;
    }

    /**
     * Returns a new list joining every provider group, so changing that list leaves the groups
     * untouched.
     */
    synchronized public List<AdResource> getAds() {
        List<AdResource> result = new ArrayList<>();
        for (List<AdResource> list : mGroupedAds.values()) {
            result.addAll(list);
        }
        return result;
    }

    synchronized public List<AdResource> getSortedAds() {
        return mSortedAds;
    }

    synchronized public AdResource getNextAd() {
        if (mSortedAds.size() == 0)
            return null;

        mCursor++;
        // Example: with 3 ads the cursor runs 0, 1, 2, 0. If a re-sort shrinks the list, a cursor
        // at 4 with size 3 also restarts at 0.
        if (mCursor >= mSortedAds.size()) {
            mCursor = 0;
        }

        return mSortedAds.get(mCursor);

    }

    /**
     * Creates the provider's group on first use, then ignores an ad whose key is already in that
     * group. The same key under another provider is kept twice.
     */
    synchronized public void addAd(AdResource ad) {

        if (!mGroupedAds.containsKey((ad.getProviderKey()))) {
            mGroupedAds.put(ad.getProviderKey(), new ArrayList<AdResource>());
        }

        //avoid duplication
        for (AdResource alreadyAdded : mGroupedAds.get(ad.getProviderKey())) {
            if (ad.getKey().equals(alreadyAdded.getKey()))
                return;
        }

        mGroupedAds.get(ad.getProviderKey()).add(ad);
    }

    /**
     * The cursor is not reset here, so the next ad continues from the old position in the new
     * order.
     */
    synchronized public void sortAds() {
        // each sort rebuilds the rotation from the grouped ads
        mSortedAds.clear();
        if (mEnableRandomSort)
            randomSort();
        else
            simpleSort();
    }

    /**
     * Ascending priority, so lower numbers come first: priorities 2 and 1 put the second
     * provider's ads first. Ads filed under a provider key that is not registered never enter the
     * rotation.
     */
    synchronized public void simpleSort() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "simpleSort  ");
        List<AdProvider> providersSorted = new ArrayList<>(mProviders.values());
        Collections.sort(providersSorted, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider p1, AdProvider p2) {
                return Integer.compare(p1.getPriority(), p2.getPriority());
            }
        });

        for (AdProvider provider : providersSorted) {
            List<AdResource> group = mGroupedAds.get(provider.getKey());
            if (group == null)
                continue;
            mSortedAds.addAll(group);

        }
    }
    synchronized public void randomSort() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "randomSort  ");

        List<AdProvider> providersShuffled = new ArrayList<>(mProviders.values());
        // Shuffles the provider order, and below each group in place, so the stored groups keep
        // their shuffled order after this.
        Collections.shuffle(providersShuffled);

        for (AdProvider provider : providersShuffled) {
            List<AdResource> group = mGroupedAds.get(provider.getKey());
            if (group == null)
                continue;

            Collections.shuffle(group);

            mSortedAds.addAll(group);
        }
    }

}
