/*
 * Sends a batch of ads to the server's promos endpoint and turns its reply into error strings. The
 * ads are serialised into a body of the form {"ads":[...]}, posted through the shared HttpClient,
 * and the response text is parsed as a JSON array with one error string per element.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.ads.AdResource;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController extends ResourceController {
    public static String TAG = AdController.class.getSimpleName() ;
    static String RESOURCE_URL = AdServer.API_URL + "/promos";

    public AdController(final Context context, final HttpClient httpClient) {
        super(context, httpClient);
    }


    public void addAds(final List<AdResource> ads,
                       final HttpClient.RequestCallback<List<String>> cb) {
        try {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG , "addAds ");
            }

            JSONObject data = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // cap the number of ads sent
            for (int i = 0; i < ads.size(); i++) {
                jsonArray.put(ads.get(i).toJson());
                if(i == 100) break;
            }
            data.put("ads", jsonArray);

            httpClient().runPostRequest(RESOURCE_URL, data, new HttpClient.RequestCallback<String>() {
                @Override
                public void onResult(boolean success, String response) {

                    if (Gtaf.isDebug()) {
                        LogHelper.log(TAG, "addAds response " + response);
                    }

                    try {

                        List<String> result = new ArrayList<>();

                        // An empty body yields an empty error list. The HTTP success flag is
                        // passed through unchanged.
                        if(!response.isEmpty()) {
                            result = parseErrors(new JSONArray(response));
                        }

                        if (cb != null) cb.onResult(success, result);
                    } catch (Exception e) {
                        LogHelper.logx(e);
                        // A body that does not parse as a JSON array is reported as failure with a
                        // null list.
                        if (cb != null) cb.onResult(false, null);
                    }

                }
            });
        } catch (Exception e) {
            // A failure while building the request body is only logged, so the callback is never
            // called in that case.
            LogHelper.logx(e);
        }

    }


    /**
     * Each array element must be an object, or getJSONObject throws. Only the last key returned by
     * the iterator survives, as "key : value", and an empty object gives "". Example:
     * [{"title":"too long"},{}] yields ["title : too long", ""].
     */
    private List<String> parseErrors(final JSONArray responseArray) throws JSONException {

        List<String> result = new ArrayList<>();

        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject adObject = responseArray.getJSONObject(i);

            String error = "";

            Iterator<String> keys = adObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                error = key + " : " + adObject.get(key).toString() ;
            }

            result.add(error);
        }

        return result;
    }


}
