/*
 * Holds app-wide state: the two service base URLs the activity appends paths to, and the logged-in
 * user's JSON objects.
 */
package com.jaldalio.worldgpstracker;

import android.support.multidex.MultiDexApplication;

import org.json.JSONObject;

public class MainApplication extends MultiDexApplication {
    public String siteUrl = "http://service-host.example/service/";
    public String geoUrl = "http://geo.example:8080/GEO/";
    public JSONObject juserObject = new JSONObject();
    public JSONObject juserProfile = new JSONObject();
}
