/*
 * Settings resource handler that holds its endpoint path and passes its context and HTTP client to
 * ResourceController.
 */
package com.privenex.tafad.server;

import android.content.Context;

public class SettingsController extends ResourceController {
    public static String TAG = "SettingsController";
    /**
     * Endpoint formed by appending "/settings" to AdServer.API_URL.
     */
    static String RESOURCE_URL = AdServer.API_URL+"/settings";

    public SettingsController(Context context, HttpClient httpClient) {
        super(context, httpClient);
    }


}
