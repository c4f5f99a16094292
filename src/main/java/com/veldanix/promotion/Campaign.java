/*
 * Parses a campaign's JSON into an ordered list of apps, each with a package name, an image URL
 * and a display limit. Each app's display count is read from private SharedPreferences keyed by
 * package name. increaseDisplayCount raises the count in memory and writes it back at once, so a
 * Campaign built later starts from the stored count. Two entries with the same package share one
 * stored count.
 */
package com.veldanix.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of a campaign in its order. How often each app was shown is kept on the device, per
 * package, so that later loads see it.
 */
public class Campaign
{
    /**
     * The preferences file that the constructor reads and increaseDisplayCount writes; renaming it
     * starts every count from 0.
     */
    private static final String PREFERENCES = "com.veldanix.promotion.displayCounts";

    public static class App
    {
        String packageName;
        String imageUrl;
        int displayCount;
        int displayLimit;

        public String getPackageName()
        {
            return packageName;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public int getDisplayCount()
        {
            return displayCount;
        }

        public int getDisplayLimit()
        {
            return displayLimit;
        }
    }

    private List<App> apps = new ArrayList<App>();

    /**
     * Reads {"apps": [{"package": "...", "image": "http://...png", "limit": 3}, ...]}.
     */
    Campaign(Context context, String json) throws JSONException
    {
        SharedPreferences displayCounts = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing "apps" key, or any entry lacking "package", "image" or "limit", throws
        // JSONException and no Campaign is built at all.
        JSONArray list = new JSONObject(json).getJSONArray("apps");
        for (int i = 0; i < list.length(); i++)
        {
            JSONObject item = list.getJSONObject(i);
            App app = new App();
            app.packageName = item.getString("package");
            app.imageUrl = item.getString("image");
            app.displayLimit = item.getInt("limit");
            // A package that has never been counted reads 0.
            app.displayCount = displayCounts.getInt(app.packageName, 0);
            apps.add(app);
        }
    }

    public List<App> getApps()
    {
        // Callers get the field itself, not a copy, so the order and entries they see are the ones
        // the constructor built.
        return apps;
    }

    public void increaseDisplayCount(Context context, App app)
    {
        app.displayCount++;
        // commit writes synchronously on the calling thread, so a Campaign built right after this
        // call already reads the new count.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(app.packageName, app.displayCount).commit();
    }
}
