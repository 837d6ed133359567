/*
 * Requests approval results for ad selections from the approvals endpoint. Up to 101 selections
 * are serialised into a body of the form {"ads":[...]} and sent with the shared client's GET
 * method. The reply must be a JSON array of approval objects, and each object is turned into an
 * ApprovalResource carrying a key, a status and a list of error strings.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.ads.AdSelectionResource;
import com.privenex.tafad.ads.ApprovalResource;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalsController extends ResourceController {
    public static String TAG = ApprovalsController.class.getSimpleName();
    static String RESOURCE_URL = AdServer.API_URL + "/promos/approvals";

    public ApprovalsController(final Context context, final HttpClient httpClient) {
        super(context, httpClient);
    }

    public void getApprovals(final List<AdSelectionResource> ads,
                             final HttpClient.RequestCallback<List<ApprovalResource>> cb) {

        try {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG , "getApprovals ");
            }

            JSONObject data = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // cap the number of ads sent
            for (int i = 0; i < ads.size(); i++) {
                jsonArray.put(ads.get(i).toJson());
                if(i == 100) break;
            }
            data.put("ads", jsonArray);

            httpClient().runGetRequest(RESOURCE_URL, data, new HttpClient.RequestCallback<String>() {
                @Override
                public void onResult(boolean success, String response) {

                    if (Gtaf.isDebug()) {
                        LogHelper.log(TAG, "getApprovals response " + response);
                    }
                    try {
                        List<ApprovalResource> approvals = parseApprovals(new JSONArray(response));

                        // Success is reported whenever the body parses as a JSON array, whatever
                        // success flag the client passed in.
                        if (cb != null) cb.onResult(true, approvals);
                    } catch (Exception e) {
                        LogHelper.logx(e);
                        // Any parse failure, including a status that is not a number, gives false
                        // with a null list.
                        if (cb != null) cb.onResult(false, null);
                    }



                }
            });


        }
        catch (Exception e) {
            LogHelper.logx(e);
        }

    }


    /**
     * Only the fields "key", "status" and "errors" are read, and other keys are ignored. A missing
     * field leaves the ApprovalResource default in place. Example:
     * {"key":"k1","status":2,"errors":[{"title":"too long"}]} gives key "k1", status 2 and errors
     * ["title : too long"].
     */
    private List<ApprovalResource> parseApprovals(final JSONArray response) throws JSONException {

        List<ApprovalResource> approvals  = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {
            JSONObject approvalObject = response.getJSONObject(i);

            Iterator<String> keys = approvalObject.keys();
            ApprovalResource approval = new ApprovalResource();

            while(keys.hasNext()) {
                String key = keys.next();
                if (key.equals("key")){
                    approval.setKey(approvalObject.getString(key));
                }
                else if (key.equals("status")){
                    approval.setStatus(approvalObject.getInt(key));
                }
                else if (key.equals("errors")){
                    List<String> errors = parseErrors(approvalObject.getJSONArray(key));
                    approval.setErrors(errors);
                }
            }

            approvals.add(approval);
        }
        return approvals;
    }

    /**
     * Each error object becomes one string made from its last iterated key, as "key : value". An
     * empty object gives "".
     */
    private List<String> parseErrors(final JSONArray responseArray) throws JSONException {

        List<String> result = new ArrayList<>();

        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject errorObject = responseArray.getJSONObject(i);

            String error = "";

            Iterator<String> keys = errorObject.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                error = key + " : " + errorObject.get(key).toString() ;
            }

            result.add(error);
        }

        return result;
    }



}
